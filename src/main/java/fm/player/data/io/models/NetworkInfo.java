/*
 * Holds one value, a country string, with a no-argument constructor.
 */
package fm.player.data.io.models;

public class NetworkInfo {

    public String country;

    public NetworkInfo() {
    }
}
