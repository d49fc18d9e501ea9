/*
 * Describes an image by url, url base, suffix and type, with a colour palette whose first two
 * entries are read by color1 and color2.
 */
package fm.player.data.io.models;

public class Image {

    public String[] palette;
    public String suffix;
    public String type;
    public String url;
    public String urlBase;

    public Image() {
    }

    public Image(String urlBase, String suffix) {
        this.urlBase = urlBase;
        this.suffix = suffix;
    }

    public String color1() {
        if (palette != null && palette.length > 0) {
            // Returns the stored text as it is, without adding a '#' prefix.
            return palette[0];
        }
        return null;
    }

    public String color2() {
        if (palette != null && palette.length > 1) {
            return palette[1];
        }
        return null;
    }
}
