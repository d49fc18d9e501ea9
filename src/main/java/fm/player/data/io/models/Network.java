/*
 * One public field, which SeriesHelper stores as the series feed owner.
 */
package fm.player.data.io.models;

/**
 * The network a series belongs to.
 */
public class Network {

    public String name;
}
