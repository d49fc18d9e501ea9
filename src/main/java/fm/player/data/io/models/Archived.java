/*
 * One public field; it is 0 when nothing sets it.
 */
package fm.player.data.io.models;

/**
 * When an episode, selection or series setting was archived (seconds).
 */
public class Archived {

    public long at;
}
