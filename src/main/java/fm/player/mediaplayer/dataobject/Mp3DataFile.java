/*
 * Mutable track record whose fields default to empty strings and "remote", never null.
 */
package fm.player.mediaplayer.dataobject;

public class Mp3DataFile {


    public String title = "";
    public String url = "";
    public String id = "";
    public String fileType = "remote";

    public Mp3DataFile () {}

}
