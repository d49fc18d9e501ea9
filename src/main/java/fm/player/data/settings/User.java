/*
 * Keeps a user profile, its channel ids and a few account settings in public fields and copies
 * them to and from SharedPreferences. load reads each field under its own key and falls back to a
 * fixed default when the key is absent. save writes every field through one editor and commits.
 * deleteUserData clears only the in-memory fields, so a later save is needed before the reset
 * reaches storage. The membership is kept as a JSON string: it is converted through
 * Membership.toJson on save and rebuilt through Membership.fromJson on load.
 */
package fm.player.data.settings;

import android.content.SharedPreferences;

import fm.player.channels.playlists.PlaylistsHelper;
import fm.player.data.io.models.Membership;

class User {

    /**
     * Preference keys, one per field. Renaming a key makes load miss the value saved under the old
     * name and return that field's default instead.
     */
    private static final String KEY_USER_NAME             = "KEY_USER_NAME";
    private static final String KEY_USER_ID               = "KEY_USER_ID";
    private static final String KEY_USER_CREATED_AT       = "KEY_USER_CREATED_AT";
    private static final String KEY_USER_EMAIL            = "KEY_USER_EMAIL";
    private static final String KEY_USER_ACCESS           = "KEY_USER_ACCESS";
    private static final String KEY_USER_PRIME_CHANNEL_ID = "KEY_USER_PRIME_CHANNEL_ID";
    private static final String KEY_USER_DISCOVER_CHANNEL_ID = "KEY_USER_DISCOVER_CHANNEL_ID";
    private static final String KEY_USER_BOOKMARKS_CHANNEL_ID = "KEY_USER_BOOKMARKS_CHANNEL_ID";
    private static final String KEY_USER_PLAY_LATER_CHANNEL_ID = "KEY_USER_PLAY_LATER_CHANNEL_ID";
    private static final String KEY_USER_PLAYS_CHANNEL_ID = "KEY_USER_PLAYS_CHANNEL_ID";
    private static final String KEY_USER_SERIES_SETTINGS_CHANNEL_ID = "KEY_USER_SERIES_SETTINGS_CHANNEL_ID";
    private static final String KEY_USER_SERIES_SETTINGS_UPDATED_AT = "KEY_USER_SERIES_SETTINGS_UPDATED_AT";
    private static final String KEY_USER_MAIL_DIGEST = "KEY_USER_MAIL_DIGEST";
    private static final String KEY_USER_SUBSCRIPTIONS_LIMIT = "KEY_USER_SUBSCRIPTIONS_LIMIT";
    private static final String KEY_USER_MEMBERSHIP = "KEY_USER_MEMBERSHIP";
    private static final String KEY_USER_COUNTRY = "KEY_USER_COUNTRY";

    public String  name;
    public String  id;
    public long    createdAt;
    public String  email;
    public String  access;
    public String  primeChannelId;
    public String  discoverChannelID;
    public String  bookmarksChannelID;
    public String  playLaterChannelID;
    public String playsChannelID;
    public boolean mailDigest;
    public int subscriptionsLimit;
    public Membership membership;
    public String country;
    public String seriesSettingsChannelID;
    /**
     * Saved with putInt and read with getInt. SharedPreferences throws ClassCastException when a
     * key is read as a different type, so both sides must stay int.
     */
    public int seriesSettingsUpdatedAt;

    /**
     * Resets the in-memory copy only, and stored values stay until save runs. mailDigest goes back
     * to true, which matches load's default, while every other field becomes null or zero.
     */
    public void deleteUserData() {
        name = null;
        id = null;
        createdAt = 0;
        email = null;
        access = null;
        primeChannelId = null;
        discoverChannelID = null;
        bookmarksChannelID = null;
        playLaterChannelID = null;
        playsChannelID = null;
        seriesSettingsChannelID = null;
        seriesSettingsUpdatedAt = 0;
        mailDigest = true;
        subscriptionsLimit = 0;
        membership = null;
        country = null;
    }

    public void load(SharedPreferences preferences) {
        // Absent keys return fixed defaults, so a fresh install loads a non-null name, id and
        // prime, discover and plays channel ids rather than nulls.
        name = preferences.getString(KEY_USER_NAME, "sampleuser");
        id = preferences.getString(KEY_USER_ID, "682");
        createdAt = preferences.getLong(KEY_USER_CREATED_AT, 0);
        email = preferences.getString(KEY_USER_EMAIL, null);
        access = preferences.getString(KEY_USER_ACCESS, null);
        primeChannelId = preferences.getString(KEY_USER_PRIME_CHANNEL_ID, "895");
        discoverChannelID = preferences.getString(KEY_USER_DISCOVER_CHANNEL_ID, "-6");
        bookmarksChannelID = preferences.getString(KEY_USER_BOOKMARKS_CHANNEL_ID, null);
        // This default is computed by PlaylistsHelper on every load and is not a stored constant.
        playLaterChannelID = preferences.getString(KEY_USER_PLAY_LATER_CHANNEL_ID, PlaylistsHelper.getPlayLaterTempChannelId());
        playsChannelID = preferences.getString(KEY_USER_PLAYS_CHANNEL_ID, "-8");
        seriesSettingsChannelID = preferences.getString(KEY_USER_SERIES_SETTINGS_CHANNEL_ID, null);
        seriesSettingsUpdatedAt = preferences.getInt(KEY_USER_SERIES_SETTINGS_UPDATED_AT, 0);
        mailDigest = preferences.getBoolean(KEY_USER_MAIL_DIGEST, true);
        subscriptionsLimit = preferences.getInt(KEY_USER_SUBSCRIPTIONS_LIMIT, 0);
        // When nothing is stored, fromJson is handed null, and the field gets whatever fromJson
        // returns for that case.
        membership = Membership.fromJson(preferences.getString(KEY_USER_MEMBERSHIP, null));
        country = preferences.getString(KEY_USER_COUNTRY, null);
    }


    public void save(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();

        // Passing null to putString removes the key. So after deleteUserData and then save, the
        // next load returns load's defaults, for example the fixed default id rather than null.
        editor.putString(KEY_USER_NAME, name);
        editor.putString(KEY_USER_ID, id);
        editor.putLong(KEY_USER_CREATED_AT, createdAt);
        editor.putString(KEY_USER_EMAIL, email);
        editor.putString(KEY_USER_ACCESS, access);
        editor.putString(KEY_USER_PRIME_CHANNEL_ID, primeChannelId);
        editor.putString(KEY_USER_DISCOVER_CHANNEL_ID, discoverChannelID);
        editor.putString(KEY_USER_PLAY_LATER_CHANNEL_ID, playLaterChannelID);
        editor.putString(KEY_USER_BOOKMARKS_CHANNEL_ID, bookmarksChannelID);
        editor.putString(KEY_USER_PLAYS_CHANNEL_ID, playsChannelID);
        editor.putString(KEY_USER_SERIES_SETTINGS_CHANNEL_ID, seriesSettingsChannelID);
        editor.putInt(KEY_USER_SERIES_SETTINGS_UPDATED_AT, seriesSettingsUpdatedAt);
        editor.putBoolean(KEY_USER_MAIL_DIGEST, mailDigest);
        editor.putInt(KEY_USER_SUBSCRIPTIONS_LIMIT, subscriptionsLimit);
        // The null check keeps toJson from being called without a membership. A null value removes
        // the key instead.
        editor.putString(KEY_USER_MEMBERSHIP, membership != null ? Membership.toJson(membership) : null);
        editor.putString(KEY_USER_COUNTRY, country);

        // commit writes synchronously before returning, so values are on disk once save ends.
        editor.commit();
    }

    @Override
    public String toString() {
        // Builds a multi-line diagnostic dump with one "Label: value" line per field, in the order
        // listed.
        StringBuilder sb = new StringBuilder(100);

        sb.append("Name: ").append(name).append("\n");
        sb.append("Id: ").append(id).append("\n");
        sb.append("Created at: ").append(createdAt).append("\n");
        sb.append("Access (profile is public): ").append(access).append("\n");
        sb.append("Email: ").append(email).append("\n");
        sb.append("Prime Channel Id: ").append(primeChannelId).append("\n");
        sb.append("Discover Channel Id: ").append(discoverChannelID).append("\n");
        sb.append("Bookmarks Channel Id: ").append(bookmarksChannelID).append("\n");
        sb.append("Plays Channel Id: ").append(playsChannelID).append("\n");
        sb.append("Series settings Channel Id: ").append(seriesSettingsChannelID).append("\n");
        sb.append("Mail Digest: ").append(mailDigest).append("\n");
        sb.append("Subscriptions Limit: ").append(subscriptionsLimit).append("\n");
        sb.append("Membership: ").append(Membership.toJson(membership)).append("\n");
        sb.append("Country: ").append(country).append("\n");

        return sb.toString();
    }
}
