/*
 * Background task that stars or unstars a channel. It first updates the local favorites table and
 * then sends the new state to the server through the API. Starring inserts a favorites row with
 * the channel id and language, plus the channel's title and lookup when a channel object is given.
 * Unstarring deletes the rows that match the channel id and language.
 */
package fm.player.ui.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import fm.player.data.api.PlayerFmApi;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.models.Channel;
import fm.player.data.providers.ApiContract;
import fm.player.utils.Alog;
import fm.player.utils.ParallelAsyncTask;

public class StarUnstarChannelTask extends ParallelAsyncTask<Void, Void, Void> {

    private Context mContext;
    private PlayerFmApi mApi;
    private String mChannelId;
    private boolean mFavorite;
    private String mLanguage;
    private Channel mChannel;

    public StarUnstarChannelTask(Context context, String channelId, boolean isFavorite, String language, Channel channel) {
        mContext = context.getApplicationContext();
        // The API object is built from the context as given, while database work uses the
        // application context.
        mApi = new PlayerFmApiImpl(context);
        mChannelId = channelId;
        mFavorite = isFavorite;
        mLanguage = language;
        mChannel = channel;
    }

    @Override
    protected Void doInBackground(Void... params) {

        if (mFavorite) {

            ContentValues cv = new ContentValues();
            cv.put("favorites_channel_id", mChannelId);
            cv.put("favorites_language_code", mLanguage);
            // A null channel still inserts a row, with its title and lookup set to null.
            cv.put("favorites_channel_title", mChannel != null ? mChannel.title() : null);
            cv.put("favorites_lookup", mChannel != null ? mChannel.lookup() : null);

            mContext.getContentResolver().insert(
                    ApiContract.Favorites.getFavoritesUri(),
                    cv);
        } else {

            // Delete favorite channel.

            boolean noLanguage = TextUtils.isEmpty(mLanguage);
            // An empty or null language is matched with IS NULL and only the channel id is bound.
            // For example, language "en" produces "favorites_language_code = ?" with args
            // {channelId, "en"}.
            String languageWhere = "favorites_language_code" + (noLanguage ? " IS NULL " : " = ?");
            String[] whereArgs = noLanguage ? new String[]{mChannelId} : new String[]{mChannelId, mLanguage};

            mContext.getContentResolver().delete(
                    ApiContract.Favorites.getFavoritesUri(),
                    "favorites_channel_id =? AND " + languageWhere,
                    whereArgs);
        }

        Alog.v("StarUnstarChannelTask", "channelId: " + mChannelId + ", favorite: " + mFavorite);

        // The server call runs after the local change in either branch and receives the same
        // language value, which may be empty.
        mApi.setStarredChannel(mChannelId, mFavorite, mLanguage);

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
    }

}
