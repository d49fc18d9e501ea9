/*
 * Holds a theme's colors and option strings, and converts it to and from two JSON formats. The
 * static factories build the three built-in system themes from app resources. toJson and fromJson
 * use Gson field names for internal storage, and fromJson also migrates a legacy cardColor key.
 * toShareableJson and fromShareableJson use hand-written snake_case keys with hex color strings
 * and store only one text color. setTextColor expands that single text color into three body text
 * shades and a divider color.
 */
package fm.player.ui.themes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fm.player.R;
import fm.player.ui.utils.ColorUtils;
import fm.player.utils.Alog;
import fm.player.utils.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Theme {
    private String id;

    /**
     * New or imported themes start as custom. Gson builds objects through the no-arg constructor,
     * so this and the other initializers stay in place when a stored JSON lacks the key.
     */
    private String type = Type.CUSTOM;

    private String name;

    private int primaryColor;

    private int accentColor;

    private int dividerColor;

    private int backgroundColor;

    private int bodyText1Color;

    private int bodyText2Color;

    private int bodyText3Color;

    private int fullscreenPlayerColor;

    /**
     * Defaults to true here, but fromShareableJson replaces it with false when the shareable key
     * is missing.
     */
    private boolean fullscreenPlayerUseSeriesColor = true;

    private int miniPlayerColor;

    private boolean miniPlayerUseSeriesColor = true;

    private int playingEpisodeColor;

    /**
     * One of the ActiveEpisode strings. The three setActiveEpisodeOption methods are its only
     * setters, but both JSON readers write the field directly, so it can hold any string.
     */
    private String playingEpisodeOption = ActiveEpisode.SECONDARY_COLOR;

    private int playButtonProgressColor;

    private String playButtonProgressColorOption = PlayButton.TEXT_COLOR;

    private int playButtonStrokeColor;

    private String playButtonStrokeColorOption = PlayButton.TEXT_COLOR;

    private int detailsColor;

    private String detailsColorOption = DetailsOptions.SERIES_COLOR;

    /**
     * One of the SidemenuDialogsOptions strings, chosen by each built-in factory.
     */
    private String sidemenuDialogsOption = SidemenuDialogsOptions.LIGHT;


    private static final String TAG = "Theme";

    /**
     * Builds the built-in classic theme with id "1". Its background is white and setTextColor
     * derives all text and divider shades from black. The play button options keep their
     * text-color defaults.
     */
    public static Theme newInstanceDefaultRed(Context context) {
        Resources resources = context.getResources();

        int primaryColor = resources.getColor(R.color.theme_primary);
        int accentColor = resources.getColor(R.color.theme_accent_2);
        int cardColor = resources.getColor(R.color.white);
        int backgroundColor = resources.getColor(R.color.white);

        Theme theme = new Theme();
        theme.setId("1");
        theme.setType(Type.SYSTEM);
        theme.setName(context.getResources().getString(R.string.settings_theme_classic));
        theme.setPrimaryColor(primaryColor);
        theme.setAccentColor(accentColor);
        theme.setBackgroundColor(cardColor);
        theme.setTextColor(Color.BLACK);

        theme.setSidemenuDialogsOption(SidemenuDialogsOptions.LIGHT);

        return theme;
    }

    /**
     * Builds the built-in dark theme with id "2". Unlike the classic theme, it switches the play
     * button stroke and progress options to custom and takes both colors from resources.
     */
    public static Theme newInstanceDark(Context context) {
        Resources resources = context.getResources();

        int primaryColor = resources.getColor(R.color.theme_primary_dark);
        int accentColor = resources.getColor(R.color.theme_accent_2);
        int cardColor = resources.getColor(R.color.card_inverse);

        Theme theme = new Theme();
        theme.setId("2");
        theme.setType(Type.SYSTEM);
        theme.setName(context.getResources().getString(R.string.settings_theme_dark));
        theme.setPrimaryColor(primaryColor);
        theme.setAccentColor(accentColor);
        theme.setBackgroundColor(cardColor);
        theme.setTextColor(Color.WHITE);

        theme.setPlayButtonStrokeColorOption(PlayButton.CUSTOM_COLOR);
        theme.setPlayButtonStrokeColor(context.getResources().getColor(R.color.play_ring_grey_inverse));

        theme.setPlayButtonProgressColorOption(PlayButton.CUSTOM_COLOR);
        theme.setPlayButtonProgressColor(context.getResources().getColor(R.color.episode_item_play_progress_inverse));

        theme.setSidemenuDialogsOption(SidemenuDialogsOptions.DARK);

        return theme;
    }

    /**
     * Builds the built-in black theme with id "3". It is set up the same way as the dark theme but
     * uses different primary and background resources and the black side menu option.
     */
    public static Theme newInstanceBlack(Context context) {
        Resources resources = context.getResources();

        int primaryColor = resources.getColor(R.color.theme_primary_black);
        int accentColor = resources.getColor(R.color.theme_accent_2);
        int cardColor = resources.getColor(R.color.background_inverse_amoled);

        Theme theme = new Theme();
        theme.setId("3");
        theme.setType(Type.SYSTEM);
        theme.setName(context.getResources().getString(R.string.settings_theme_amoled));
        theme.setPrimaryColor(primaryColor);
        theme.setAccentColor(accentColor);
        theme.setBackgroundColor(cardColor);
        theme.setTextColor(Color.WHITE);

        theme.setPlayButtonStrokeColorOption(PlayButton.CUSTOM_COLOR);
        theme.setPlayButtonStrokeColor(context.getResources().getColor(R.color.play_ring_grey_inverse));

        theme.setPlayButtonProgressColorOption(PlayButton.CUSTOM_COLOR);
        theme.setPlayButtonProgressColor(context.getResources().getColor(R.color.episode_item_play_progress_inverse));

        theme.setSidemenuDialogsOption(SidemenuDialogsOptions.BLACK);

        return theme;
    }


    /**
     * Returns null when the input is null or does not parse. The string is parsed twice: Gson
     * fills the fields, and a JSONObject is kept only to detect the legacy key.
     */
    public static Theme fromJson(String json) {
        if (json != null) {
            JSONObject jsonObject;
            Theme obj;
            try {
                jsonObject = new JSONObject(json);
                // Gson ignores keys that match no field, so a legacy cardColor value would
                // otherwise be dropped silently.
                obj = new Gson().fromJson(json, Theme.class);
            } catch (Exception e) {
                Alog.e(TAG, e.getMessage(), e);
                return null;
            }

            // Errors here are only logged, and the Gson result is still returned without the
            // migration.
            try {
                // Check for old migrated themes
                if (jsonObject.has("cardColor")) {
                    // Example: {"name":"X","cardColor":-1} yields backgroundColor -1, overriding
                    // any backgroundColor key in the same JSON.
                    obj.backgroundColor = jsonObject.getInt("cardColor");
                    Alog.v(TAG, "fromJson: legacy cardColor: " + obj.backgroundColor);
                }
            } catch (Exception e) {
                Alog.e(TAG, e.getMessage(), e);
            }
            return obj;
        }
        return null;
    }

    /**
     * Keys are the Java field names, so renaming a field changes the stored format and loses that
     * value in previously saved themes.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Returns null only for null input. If the text is not a JSON object, the exception is logged
     * and a theme with only the field defaults is returned. Each helper swallows its own
     * missing-key errors, so missing keys never abort the whole read.
     */
    public static Theme fromShareableJson(String json) {
        if (json == null) return null;

        Theme theme = new Theme();
        try {
            JSONObject jsonObject = new JSONObject(json);

            // A missing id, type or name becomes null. For type, this replaces the custom default
            // rather than keeping it.
            theme.id = parseString(jsonObject, "id", null);

            theme.type = parseString(jsonObject, "type", null);
            theme.name = parseString(jsonObject, "name", null);

            // A missing or unparsable color becomes 0.
            theme.primaryColor = parseColor(jsonObject, "primary_color");
            theme.accentColor = parseColor(jsonObject, "secondary_color");
            theme.backgroundColor = parseColor(jsonObject, "background_color");
            // A nonzero cards_color takes precedence over background_color. Because 0 means
            // absent, a fully transparent "#00000000" cards_color is ignored.
            if(parseColor(jsonObject, "cards_color") != 0) theme.backgroundColor = parseColor(jsonObject, "cards_color");

            // The format carries one text color. The second and third body text colors and the
            // divider color are recomputed from it, so any value set for them individually does
            // not survive a round trip.
            theme.setTextColor(parseColor(jsonObject, "text_color"));

            theme.fullscreenPlayerColor = parseColor(jsonObject, "fullscreen_player_color");
            // parseBoolean returns false for a missing key, so shareable JSON without these flags
            // turns series-color use off.
            theme.fullscreenPlayerUseSeriesColor = parseBoolean(jsonObject, "fullscreen_player_use_series_color");

            theme.miniPlayerColor = parseColor(jsonObject, "mini_player_color");
            theme.miniPlayerUseSeriesColor = parseBoolean(jsonObject, "mini_player_use_series_color");

            theme.playingEpisodeColor = parseColor(jsonObject, "playing_episode_color");
            // Option strings fall back to the same defaults as the field initializers when
            // missing.
            theme.playingEpisodeOption = parseString(jsonObject, "playing_episode_option", ActiveEpisode.SECONDARY_COLOR);

            theme.playButtonProgressColor = parseColor(jsonObject, "play_progress_color");
            theme.playButtonProgressColorOption = parseString(jsonObject, "play_progress_color_option", PlayButton.TEXT_COLOR);

            theme.playButtonStrokeColor = parseColor(jsonObject, "play_stroke_color");
            theme.playButtonStrokeColorOption = parseString(jsonObject, "play_stroke_color_option", PlayButton.TEXT_COLOR);

            theme.detailsColor = parseColor(jsonObject, "details_color");
            theme.detailsColorOption = parseString(jsonObject, "details_color_option", DetailsOptions.SERIES_COLOR);

            theme.sidemenuDialogsOption = parseString(jsonObject, "sidemenu_dialogs_option", SidemenuDialogsOptions.LIGHT);
        } catch (JSONException e) {
            e.printStackTrace();
            Alog.e(TAG, "fromShareableJson error", e);
        }
        return theme;
    }

    /**
     * Returns false when the key is absent or its value cannot be read as a boolean.
     */
    private static boolean parseBoolean(JSONObject jsonObject, String requestedString) {
        boolean output = false;
        try {
            output = jsonObject.getBoolean(requestedString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Returns defaultValue only when getString throws, for example when the key is missing.
     */
    private static String parseString(JSONObject jsonObject, String requestedString, String defaultValue) {
        String value;
        try {
            value = jsonObject.getString(requestedString);
        } catch (JSONException e) {
            e.printStackTrace();
            value = defaultValue;
        }
        return value;
    }

    /**
     * Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" strings. Example: "#FF0000" gives
     * 0xFFFF0000, which is opaque red. Any of the three caught failures yields 0, the same value
     * used for a missing key.
     */
    private static int parseColor(JSONObject jsonObject, String requestedColor) {
        int color = 0;
        try {
            color = Color.parseColor(jsonObject.getString(requestedColor));
        } catch (JSONException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Omits the id, so an imported copy gets a null id and getId falls back to its name.
     */
    public String toShareableJson() {
        return toShareableJson(false);
    }

    /**
     * Writes the keys fromShareableJson reads, except cards_color, with colors converted by
     * ColorUtils.colorToHex. Only bodyText1Color is exported as text_color because the other text
     * shades and the divider are derived on import.
     */
    public String toShareableJson(boolean includeId) {
        String json = null;
        try {
            JSONStringer stringer = new JSONStringer();

            stringer.object();

            // The id is written only on request.
            if (includeId) stringer.key("id").value(id);
            stringer.key("type").value(type);
            stringer.key("name").value(name);

            stringer.key("primary_color").value(ColorUtils.colorToHex(primaryColor));
            stringer.key("secondary_color").value(ColorUtils.colorToHex(accentColor));
            stringer.key("background_color").value(ColorUtils.colorToHex(backgroundColor));

            stringer.key("text_color").value(ColorUtils.colorToHex(bodyText1Color));

            stringer.key("fullscreen_player_color").value(ColorUtils.colorToHex(fullscreenPlayerColor));
            stringer.key("fullscreen_player_use_series_color").value(fullscreenPlayerUseSeriesColor);

            stringer.key("mini_player_color").value(ColorUtils.colorToHex(miniPlayerColor));
            stringer.key("mini_player_use_series_color").value(miniPlayerUseSeriesColor);

            stringer.key("details_color").value(ColorUtils.colorToHex(detailsColor));
            stringer.key("details_color_option").value(detailsColorOption);

            stringer.key("playing_episode_color").value(ColorUtils.colorToHex(playingEpisodeColor));
            stringer.key("playing_episode_option").value(playingEpisodeOption);

            stringer.key("play_progress_color").value(ColorUtils.colorToHex(playButtonProgressColor));
            stringer.key("play_progress_color_option").value(playButtonProgressColorOption);

            stringer.key("play_stroke_color").value(ColorUtils.colorToHex(playButtonStrokeColor));
            stringer.key("play_stroke_color_option").value(playButtonStrokeColorOption);

            stringer.key("sidemenu_dialogs_option").value(sidemenuDialogsOption);

            stringer.endObject();

            json = stringer.toString();
        } catch (JSONException e) {
            Alog.e(TAG, "toShareableJson error", e);
        }

        // format json
        JsonElement el = new JsonParser().parse(new StringReader(json));
        return new GsonBuilder().setPrettyPrinting().create().toJson(el);
    }

    /**
     * Expects a JSON array and runs each element through fromShareableJson. If the array text
     * fails to parse, an empty list is returned. If an element fails, the themes added before it
     * are kept.
     */
    public static ArrayList<Theme> fromThemesFilesToJson(String json) {
        ArrayList<Theme> themes = new ArrayList<>();
        try {
            JSONArray jsonObj  = new JSONArray(json);
            for (int i = 0; i < jsonObj.length(); i++) {
                // Each element is read with getString, and a null element makes fromShareableJson
                // add a null to the list.
                themes.add(fromShareableJson(jsonObj.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return themes;
    }

    /**
     * Gives the key used for identity. System themes, and themes with a null id, are keyed by
     * name. Example: newInstanceDark has id "2", but getId returns its resource name string.
     */
    public String getId() {
        if (Type.SYSTEM.equals(type) || id == null) {
            return name;
        }
        return id;
    }

    /**
     * Returns the raw id field without the name fallback that getId applies.
     */
    public String id() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBodyText1Color() {
        return bodyText1Color;
    }

    public void setBodyText1Color(int bodyText1Color) {
        this.bodyText1Color = bodyText1Color;
    }

    public int getBodyText2Color() {
        return bodyText2Color;
    }

    public void setBodyText2Color(int bodyText2Color) {
        this.bodyText2Color = bodyText2Color;
    }

    public int getBodyText3Color() {
        return bodyText3Color;
    }

    public void setBodyText3Color(int bodyText3Color) {
        this.bodyText3Color = bodyText3Color;
    }


    /**
     * Overwrites bodyText1, bodyText2, bodyText3 and the divider, so call it before any individual
     * setter that should win. Dark input gets alpha factors 0.87, 0.54 and 0.38. Light input gets
     * 1.0, 0.7 and 0.5. The divider uses 0.12 in both branches.
     */
    public void setTextColor(int textColor) {
        int primaryTextColor;
        int secondaryTextColor;
        int disabledTextColor;
        int dividerColor;

        // The branch choice depends only on ColorUtils.isColorDark for the given color.
        if (ColorUtils.isColorDark(textColor)) {
            primaryTextColor = ColorUtils.adjustAlpha(textColor, 0.87f);
            secondaryTextColor = ColorUtils.adjustAlpha(textColor, 0.54f);
            disabledTextColor = ColorUtils.adjustAlpha(textColor, 0.38f);
            dividerColor = ColorUtils.adjustAlpha(textColor, 0.12f);
        } else {
            primaryTextColor = ColorUtils.adjustAlpha(textColor, 1.0f);
            secondaryTextColor = ColorUtils.adjustAlpha(textColor, 0.7f);
            disabledTextColor = ColorUtils.adjustAlpha(textColor, 0.5f);
            dividerColor = ColorUtils.adjustAlpha(textColor, 0.12f);
        }

        setBodyText1Color(primaryTextColor);
        setBodyText2Color(secondaryTextColor);
        setBodyText3Color(disabledTextColor);
        setDividerColor(dividerColor);
    }

    public int getFullscreenPlayerColor() {
        return fullscreenPlayerColor;
    }

    public void setFullscreenPlayerColor(int fullscreenPlayerColor) {
        this.fullscreenPlayerColor = fullscreenPlayerColor;
    }

    public boolean isFullscreenPlayerUseSeriesColor() {
        return fullscreenPlayerUseSeriesColor;
    }

    public void setFullscreenPlayerUseSeriesColor(boolean fullscreenPlayerUseSeriesColor) {
        this.fullscreenPlayerUseSeriesColor = fullscreenPlayerUseSeriesColor;
    }

    public int getMiniPlayerColor() {
        return miniPlayerColor;
    }

    public void setMiniPlayerColor(int miniPlayerColor) {
        this.miniPlayerColor = miniPlayerColor;
    }

    public boolean isMiniPlayerUseSeriesColor() {
        return miniPlayerUseSeriesColor;
    }

    public void setMiniPlayerUseSeriesColor(boolean miniPlayerUseSeriesColor) {
        this.miniPlayerUseSeriesColor = miniPlayerUseSeriesColor;
    }

    public int getPlayingEpisodeColor() {
        return playingEpisodeColor;
    }

    public void setPlayingEpisodeColor(int playingEpisodeColor) {
        this.playingEpisodeColor = playingEpisodeColor;
    }

    public String getPlayingEpisodeOption() {
        return playingEpisodeOption;
    }

    /**
     * Selects the plain text color for the playing episode.
     */
    public void setActiveEpisodeOptionText() {
        this.playingEpisodeOption = ActiveEpisode.TEXT_COLOR;
    }

    /**
     * Selects the secondary color, which is also the field default.
     */
    public void setActiveEpisodeOptionSecondary() {
        this.playingEpisodeOption = ActiveEpisode.SECONDARY_COLOR;
    }

    /**
     * Selects custom, the only option that makes playingEpisodeColor itself relevant.
     */
    public void setActiveEpisodeOptionCustom() {
        this.playingEpisodeOption = ActiveEpisode.CUSTOM_COLOR;
    }

    public int getPlayButtonProgressColor() {
        return playButtonProgressColor;
    }

    public void setPlayButtonProgressColor(int playButtonProgressColor) {
        this.playButtonProgressColor = playButtonProgressColor;
    }

    public String getPlayButtonProgressColorOption() {
        return playButtonProgressColorOption;
    }

    public void setPlayButtonProgressColorOption(String playButtonProgressColorOption) {
        this.playButtonProgressColorOption = playButtonProgressColorOption;
    }

    public int getPlayButtonStrokeColor() {
        return playButtonStrokeColor;
    }

    public void setPlayButtonStrokeColor(int playButtonStrokeColor) {
        this.playButtonStrokeColor = playButtonStrokeColor;
    }

    public String getPlayButtonStrokeColorOption() {
        return playButtonStrokeColorOption;
    }

    public void setPlayButtonStrokeColorOption(String playButtonStrokeColorOption) {
        this.playButtonStrokeColorOption = playButtonStrokeColorOption;
    }

    public int getDetailsColor() {
        return detailsColor;
    }

    public void setDetailsColor(int detailsColor) {
        this.detailsColor = detailsColor;
    }

    public String getDetailsColorOption() {
        return detailsColorOption;
    }

    public void setDetailsColorOption(String detailsColorOption) {
        this.detailsColorOption = detailsColorOption;
    }

    public String getSidemenuDialogsOption() {
        return sidemenuDialogsOption;
    }

    public void setSidemenuDialogsOption(String sidemenuDialogsOption) {
        this.sidemenuDialogsOption = sidemenuDialogsOption;
    }

    /**
     * Looks up a string resource named "theme_name_" plus the lowercased name. For example, a
     * theme named "Dark" is looked up as theme_name_dark. A null or empty name, or a failed
     * lookup, returns the name unchanged.
     */
    public String getLocalisedName(Context context) {
        String localisedName;
        if (!TextUtils.isEmpty(this.name)) {
            localisedName = StringUtils.getResourcesStringByName(context, "theme_name_" + this.name.toLowerCase());
            if (TextUtils.isEmpty(localisedName)) {
                return this.name;
            }
        } else {
            return this.name;
        }
        return localisedName;
    }

    /**
     * True only when name, type and getId are all non-null on this side and equal to the other
     * theme's values. Because getId is used, two system themes with the same name are equal even
     * if their raw ids differ.
     */
    @Override
    public boolean equals(Object object) {
        return  object instanceof Theme &&
                (this.name != null && this.name.equals(((Theme)object).getName())) &&
                (this.type != null && this.type.equals(((Theme)object).getType())) &&
                (this.getId() != null && this.getId().equals(((Theme) object).getId()));
    }

    /**
     * The type values stored in both JSON formats. getId tests for SYSTEM.
     */
    static class Type {
        public static final String SYSTEM = "system";
        public static final String CUSTOM = "custom";
    }

    /**
     * Values for playingEpisodeOption. Several option groups share the string "custom", so only
     * the field it is stored in tells which group applies.
     */
    static class ActiveEpisode {
        public static final String CUSTOM_COLOR = "custom";
        public static final String SECONDARY_COLOR = "secondary";
        public static final String TEXT_COLOR = "text";
    }

    /**
     * Values for both play button options. The dark and black factories choose CUSTOM_COLOR.
     */
    static class PlayButton {
        public static final String CUSTOM_COLOR = "custom";
        public static final String TEXT_COLOR = "text";
    }

    /**
     * Values for detailsColorOption, which defaults to SERIES_COLOR.
     */
    static class DetailsOptions {
        public static final String SERIES_COLOR = "series";
        public static final String PRIMARY_SECONDARY_COLORS = "primary_secondary";
        public static final String CUSTOM_COLOR = "custom";
    }

    /**
     * Values for sidemenuDialogsOption, one for each built-in factory.
     */
    static class SidemenuDialogsOptions {
        public static final String LIGHT = "light";
        public static final String DARK = "dark";
        public static final String BLACK = "black";
    }
}
