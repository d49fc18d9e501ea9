/*
 * Plain holder for a series' image fields, its color and an episode image URI, all public and
 * mutable.
 */
package fm.player.bitmaputils;

public class ImageData {
    public String episodeImageUri;
    public String seriesId;
    public String seriesImageUrl;
    public String seriesImageUrlBase;
    public String imageSuffix;
    public boolean bigImage;
    public int seriesColor;

    /**
     * The parameter order differs from the field order: seriesColor comes before episodeImageUri,
     * so callers must pass arguments in this order.
     */
    public ImageData(String seriesId,
                     String seriesImageUrl,
                     String seriesImageUrlBase,
                     String imageSuffix,
                     int seriesColor,
                     String episodeImageUri,
                     boolean bigImage) {
        this.seriesId = seriesId;
        this.seriesImageUrl = seriesImageUrl;
        this.seriesImageUrlBase = seriesImageUrlBase;
        this.imageSuffix = imageSuffix;
        this.episodeImageUri = episodeImageUri;
        this.bigImage = bigImage;
        this.seriesColor = seriesColor;
    }
}
