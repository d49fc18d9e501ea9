/*
 * Holds one public flag, set by the constructor and read directly.
 */
package fm.player.data.api.responses;

/**
 * Base of the API call results: whether the call succeeded.
 */
public class Response {

    public boolean success;

    public Response(boolean ok) {
        this.success = ok;
    }
}
