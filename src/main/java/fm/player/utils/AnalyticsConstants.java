/*
 * Names the analytics events by a category and an action, both plain strings. The class holds only
 * compile-time constants, which Java copies into the calling code. The strings are the names as
 * reported, so two constants must not share a value or their events could not be told apart.
 */
package fm.player.utils;

/**
 * Category and action names of the analytics events.
 */
public class AnalyticsConstants {

    /**
     * Categories group the events; each call pairs one of these with one action below.
     */
    public static final String CATEGORY_ASK_RATE = "Ask rate";
    public static final String CATEGORY_CHROMECAST = "Chromecast";
    public static final String CATEGORY_EPISODES_MANAGEMENT_ACTIONS = "Episodes management actions";
    public static final String CATEGORY_PLAYBACK_ACTIONS = "Playback actions";
    public static final String CATEGORY_SHARE = "Share";
    /**
     * Each signup prompt style is its own category, so the same prompt actions below are counted
     * apart per style.
     */
    public static final String CATEGORY_SIGNUP_PROMPT_STYLE_DESCRIPTION_ONLY = "Signup prompt style description only";
    public static final String CATEGORY_SIGNUP_PROMPT_STYLE_NO_TITLE = "Signup prompt style no title";
    public static final String CATEGORY_SIGNUP_PROMPT_STYLE_TITLE_DESCRIPTION = "Signup prompt style title description";
    public static final String CATEGORY_SUGGEST_APP_UPDATE_ACTIONS = "Suggest app update actions";
    public static final String CATEGORY_VIEWS = "Views";

    /**
     * Actions are not tied to a category here; the calling code chooses which category goes with
     * which action.
     */
    public static final String ACTION_CHROMECAST_SESSION_LENGTH = "Chromecast session length";
    public static final String ACTION_GPLUS_SHARE_OPEN_EPISODE = "Gplus share open episode";
    public static final String ACTION_GPLUS_SHARE_OPEN_SERIES = "Gplus share open series";
    public static final String ACTION_LINK_OPEN_CHANNEL = "Link open channel";
    public static final String ACTION_LINK_OPEN_EPISODE = "Link open episode";
    public static final String ACTION_LINK_OPEN_SERIES = "Link open series";
    /**
     * The play and play-later actions go with the playback or episodes-management categories, by
     * their names.
     */
    public static final String ACTION_PLAY_FIRST_TIME = "Play first time";
    public static final String ACTION_PLAY_LATER_ADD = "Play later add";
    public static final String ACTION_PLAY_LATER_REMOVE = "Play later remove";
    public static final String ACTION_RATE_CANCEL = "Rate cancel";
    public static final String ACTION_SIGNUP_PROMPT_CANCEL = "Signup prompt cancel";
    public static final String ACTION_SIGNUP_PROMPT_EMAIL = "Signup prompt email";
    public static final String ACTION_SIGNUP_PROMPT_GOOGLE = "Signup prompt google";
    public static final String ACTION_SIGNUP_PROMPT_GUEST = "Signup prompt guest";
    public static final String ACTION_SWITCH_TO_EPISODES_VIEW = "Switch to episodes view";
    public static final String ACTION_SWITCH_TO_SERIES_VIEW = "Switch to series view";
    public static final String ACTION_UPDATE_CLOSE = "Update close";
    public static final String ACTION_UPDATE_YES = "Update yes";
}
