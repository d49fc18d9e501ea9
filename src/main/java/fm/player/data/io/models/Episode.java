/*
 * Models an episode whose duration, position and publish time are kept as text, which calculate()
 * turns into display text and a progress percentage. Static helpers convert a colour palette
 * between a JSON array string and single colours, and instance helpers read the same palette from
 * the attached Image, adding a leading '#' where it is missing. Equality and hashing use only the
 * id, and toJsonString serializes the whole object with Gson.
 */
package fm.player.data.io.models;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import fm.player.utils.DateTimeUtils;
import fm.player.utils.ProgressUtils;

public class Episode extends TypeableResource {

    public String id;
    public String slug;
    public String title;
    public Archived archived;
    public String channelId;
    public String channelTitle;
    public String description;
    public long downloadedFileSize;
    public String duration;
    public String durationText;
    public String episodeType;
    public int errorReason;
    public boolean explicit;
    public String fileName;
    public String home;
    public String latestPosition;
    public String localUrl;
    public String mediaType;
    public boolean playLater;
    /**
     * Stays 0 until calculate() finds both a latest position and a duration.
     */
    public int playProgress = 0;
    public boolean played;
    public String publishedAt;
    public String rawTitle;
    public String share;
    public String size;
    public String timeAgoText;
    public String url;
    public Image image;
    public String[] warnings;

    public int score;

    public Series series;

    public Selection selection;

    public int stateId;

    public static class Type {
        public static final String LOCAL_FILE = "local_file";
    }

    public static String color1(String colorJson) {
        // Parses the text as a JSON array of strings and takes the first entry;
        // ["ff0000","#00ff00"] gives "#ff0000" here and "#00ff00" from color2. Null or empty text,
        // or a missing entry, gives null.
        if(TextUtils.isEmpty(colorJson)) return null;

        String[] color = new Gson().fromJson(colorJson, String[].class);
        if(color != null && color.length > 0 && color[0] != null) {
            return color[0].startsWith("#") ? color[0] : "#" + color[0];
        }
        return null;
    }

    public static String color2(String colorJson) {
        if(TextUtils.isEmpty(colorJson)) return null;

        String[] color = new Gson().fromJson(colorJson, String[].class);
        if(color != null && color.length > 1 && color[1] != null) {
            return color[1].startsWith("#") ? color[1] : "#" + color[1];
        }
        return null;
    }

    public static String colorsJson(String[] color) {
        // Null input gives null rather than the JSON text "null".
        if (color != null) {
            return new Gson().toJson(color);
        }
        return null;
    }

    public static String[] jsonToColors(String colorJson) {
        if(TextUtils.isEmpty(colorJson)) return null;

        return new Gson().fromJson(colorJson, String[].class);
    }

    public void calculate(Context context) {
        // Each derived field is set only when its source text is non-empty, so an earlier value is
        // kept otherwise.
        if (!TextUtils.isEmpty(duration)) {
            this.durationText = DateTimeUtils.secondsToDurationText(context, duration, true);
        }
        if (!TextUtils.isEmpty(publishedAt)) {
            this.timeAgoText = DateTimeUtils.getTimeAgo(context, publishedAt);
        }
        if (!TextUtils.isEmpty(latestPosition) && !TextUtils.isEmpty(duration)) {
            // Both values are parsed as whole numbers and multiplied by 1000 before the percentage
            // is taken, so position 30 and duration 120 become 30000 and 120000; non-numeric text
            // makes Long.valueOf throw NumberFormatException.
            this.playProgress = ProgressUtils.getProgressPercentage(Long.valueOf(latestPosition) * 1000, Long.valueOf(duration) * 1000);
        }
    }

    public String color1() {
        // Unlike Image.color1(), which returns the raw entry, this adds the '#' prefix when it is
        // absent.
        if(image != null && image.palette != null && image.palette.length > 0 && image.palette[0] != null) {
            return image.palette[0].startsWith("#") ? image.palette[0] : "#" + image.palette[0];
        }
        return null;
    }

    public String color2() {
        if(image != null && image.palette != null && image.palette.length > 1 && image.palette[1] != null) {
            return image.palette[1].startsWith("#") ? image.palette[1] : "#" + image.palette[1];
        }
        return null;
    }

    public String colorsJson() {
        // Serializes the palette as a JSON array, the format that the static color1, color2 and
        // jsonToColors read back.
        if(image != null && image.palette != null) {
            return new Gson().toJson(image.palette);
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Only ids are compared, so two episodes with the same id are equal whatever their other
        // fields hold.
        return id.equals(((Episode) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String imageSuffix() {
        if (image != null) {
            return image.suffix;
        }
        return null;
    }

    public String imageUrl() {
        if (image != null) {
            return image.url;
        }
        return null;
    }

    public String imageUrlBase() {
        if (image != null) {
            return image.urlBase;
        }
        return null;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
