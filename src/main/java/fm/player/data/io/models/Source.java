/*
 * One public field; it is null until something sets it.
 */
package fm.player.data.io.models;

/**
 * Where a selection came from.
 */
public class Source {

    public Channel channel;
}
