/*
 * One public field; it is null until an answer sets it.
 */
package fm.player.data.io.models;

/**
 * The user who owns a channel.
 */
public class Owner {

    public String id;
}
