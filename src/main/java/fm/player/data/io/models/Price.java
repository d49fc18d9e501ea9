package fm.player.data.io.models;

/**
 * The price of a membership, as the API gives it.
 */
public class Price {
}
