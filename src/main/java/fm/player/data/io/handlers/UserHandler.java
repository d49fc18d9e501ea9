/*
 * Turns a logged-in user object from the API into stored account settings, cached counts and a
 * batch of content-provider operations that bring local channels, favorites and per-series
 * settings in line with the server copy. parse stores the account fields first, then fills a fresh
 * mBatch with series-setting operations followed by channel and favorite operations. The channel
 * and favorite passes compare the server lists against what QueryHelper reads locally: matching
 * rows get updates, new ones get inserts, and local rows missing from the server get deletes.
 * Nothing in this code applies the batch.
 */
package fm.player.data.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import fm.player.data.SeriesSortOrderPreferences;
import fm.player.data.common.ChannelUtils;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Favorite;
import fm.player.data.io.models.SeriesSetting;
import fm.player.data.io.models.User;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.Cache;
import fm.player.data.settings.DownloadSettings;
import fm.player.data.settings.Settings;
import fm.player.premium.Features;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Parser for a user object json definition from api.
 */
public class UserHandler extends AbstractJSONHandler<User> {

	private static final String TAG = UserHandler.class.getSimpleName();

	public UserHandler(Context context) {
		super(context);
	}

	/**
	 * Shared by the favorite insert and update builders, so both write the same four columns. It
	 * reads through the channel's accessor methods, so favorite.channel must be non-null.
	 */
	private static ContentProviderOperation buildFavoriteOperation(Builder builder, Favorite favorite) {
		return builder
				.withValue("favorites_channel_id", favorite.channel.id)
				.withValue("favorites_language_code", favorite.channel.language())
				.withValue("favorites_channel_title", favorite.channel.title())
				.withValue("favorites_lookup", favorite.channel.lookup())
				.build();
	}

	/**
	 * Removes every selection row that points at the channel, so no selection refers to a deleted
	 * channel.
	 */
	private static ContentProviderOperation getDeleteChannelFromSelections(String channelId) {
		Alog.v(TAG, "getDeleteChannelFromSelections " + channelId);

		return ContentProviderOperation
				.newDelete(ApiContract.Selections.getSelectionsUri())
				.withSelection("selections_channel_id = ?", new String[]{channelId})
				.build();
	}

	private static ContentProviderOperation getDeleteChannelFromSubscriptionsOperation(String channelId) {
		Alog.v(TAG, "getDeleteStarredChannelOperation " + channelId);

		return ContentProviderOperation
				.newDelete(ApiContract.Subscriptions.getSubscriptionsUri())
				.withSelection("channel_id = ?", new String[]{channelId})
				.build();
	}

	private static ContentProviderOperation getDeleteChannelOperation(String channelId) {
		Alog.v(TAG, "getDeleteStarredChannelOperation " + channelId);

		return ContentProviderOperation
				.newDelete(ApiContract.Channels.getChannelsUri())
				.withSelection("channel_id = ?", new String[]{channelId})
				.build();
	}

	/**
	 * Matches on channel id plus language. A null or empty language becomes an IS NULL test with a
	 * single argument, so the number of '?' placeholders always equals the length of
	 * selectionArgs.
	 */
	private static ContentProviderOperation getDeleteFavoriteOperation(Favorite favorite) {
		String channelId = favorite.channel.id;
		String language = favorite.channel.language();

		Alog.v(TAG, "getDeleteFavoriteOperation channelId: " + channelId + " language: " + language);

		String langSchelection = "favorites_language_code" + (TextUtils.isEmpty(language) ? " IS NULL " : " = ?");
		String[] selectionArgs = TextUtils.isEmpty(language) ? new String[]{channelId} : new String[]{channelId, language};

		return ContentProviderOperation
				.newDelete(ApiContract.Favorites.getFavoritesUri())
				.withSelection("favorites_channel_id =? AND " + langSchelection, selectionArgs)
				.build();
	}

	/**
	 * Writes every channel column, so a newly inserted row holds the full server state.
	 * parseChannels derives isCustomSubscription from channel.isSubscriptionsChannel().
	 */
	public static ContentProviderOperation getInsertChannelOperation(Channel channel, boolean isCustomSubscription) {
		Alog.v(TAG, "getInsertChannelOperation " + channel.title);

		return ContentProviderOperation
				.newInsert(ApiContract.Channels.getChannelsUri())
				.withValue("channel_id", channel.id)
				.withValue("channel_access", channel.access)
				.withValue("channel_title", channel.title)
				.withValue("channel_short_title", channel.shortTitle)
				.withValue("channel_summary", channel.summary)
				.withValue("channel_slug", channel.slug)
				.withValue("channel_created_at", channel.createdAt)
				.withValue("channel_updated_at", channel.updatedAt)
				.withValue("channel_is_custom_subscription", isCustomSubscription)
				.withValue("channel_lookup", channel.lookup)
				.withValue("channel_type", channel.channelType)
				.withValue("channel_latest_lookup", channel.latestLookup)
				.withValue("channel_share_url", channel.share)
				.build();
	}

	public static ContentProviderOperation getInsertFavoriteOperation(Favorite favorite) {
		Builder builder = ContentProviderOperation
				.newInsert(ApiContract.Favorites.getFavoritesUri());

		return buildFavoriteOperation(builder, favorite);
	}

	/**
	 * Keeps the channel row but clears its custom-subscription flag.
	 */
	private static ContentProviderOperation getUnstarChannelOperation(String channelId) {
		Alog.v(TAG, "getUnstarChannelOperation " + channelId);

		return ContentProviderOperation
				.newUpdate(ApiContract.Channels.getChannelsUri())
				.withSelection("channel_id = ?", new String[]{channelId})
				.withValue("channel_is_custom_subscription", false)
				.build();
	}

	/**
	 * Writes the same columns as the insert, except channel_id, which is used only in the
	 * selection.
	 */
	private static ContentProviderOperation getUpdateChannelOperation(Channel channel, boolean isCustomSubscription) {
		Alog.v(TAG, "getUpdateChannelOperation " + channel.title);

		return ContentProviderOperation
				.newUpdate(ApiContract.Channels.getChannelsUri())
				.withSelection("channel_id = ?", new String[]{channel.id})
				.withValue("channel_access", channel.access)
				.withValue("channel_title", channel.title)
				.withValue("channel_short_title", channel.shortTitle)
				.withValue("channel_summary", channel.summary)
				.withValue("channel_slug", channel.slug)
				.withValue("channel_created_at", channel.createdAt)
				.withValue("channel_updated_at", channel.updatedAt)
				.withValue("channel_is_custom_subscription", isCustomSubscription)
				.withValue("channel_lookup", channel.lookup)
				.withValue("channel_type", channel.channelType)
				.withValue("channel_latest_lookup", channel.latestLookup)
				.withValue("channel_share_url", channel.share)
				.build();
	}

	/**
	 * Unlike the delete, only a null language takes the IS NULL branch. An empty string is bound
	 * as a value. Placeholders and arguments still agree in count in both cases.
	 */
	private static ContentProviderOperation getUpdateFavoriteOperation(Favorite favorite) {
		String channelId = favorite.channel.id;
		String language = favorite.channel.language();

		String langSelection = "favorites_language_code" + (language == null ? " IS NULL " : " = ? ");
		String[] selectionArgs = language == null ? new String[]{channelId} : new String[]{channelId, language};

		Builder builder = ContentProviderOperation
				.newUpdate(ApiContract.Favorites.getFavoritesUri())
				.withSelection("favorites_channel_id = ? AND " + langSelection,
							   selectionArgs);

		return buildFavoriteOperation(builder, favorite);
	}

	/**
	 * Reconciles channels and favorites. Every id read locally (file-system playlists excluded)
	 * starts out as a removal candidate and is struck off when the server lists it. Example: local
	 * ids A, B and C; the server sends A, B with an empty title, and D. A gets an update and D an
	 * insert. B and C remain candidates, and each gets three deletes: channel, subscription and
	 * selection.
	 */
	private void parseChannels(User user, ArrayList<ContentProviderOperation> sBatch) {
		// File-system playlists are left out so that a server list which never contains them does
		// not mark them for deletion.
		ArrayList<String> oldChannelIds = QueryHelper.getAllExceptLocalFileSystemPlaylistsChannelIds(mContext);
		ArrayList<String> newUnusedChannelIds = new ArrayList<String>(oldChannelIds);

		ArrayList<Favorite> oldFavoriteChannels = QueryHelper.getAllFavorites(mContext);

		if (user.channels != null) {

			// For this account, keep only the listed channels and the play later channel
			if (Settings.getInstance(mContext).getUserId().equals("682")) {
				// The iterator removes entries in place, so this filtering changes user.channels
				// itself. parse stores the subscription count before this runs, so that count
				// reflects the unfiltered list.
				Iterator<Channel> iterator = user.channels.iterator();
				while (iterator.hasNext()) {
					Channel channel = iterator.next();
					// The user id and play-later id read here were saved by parse just before this
					// method, so they belong to the user being parsed.
					if (!"2224152".equals(channel.id) && !channel.id.equals("-6") && !channel.id.equals(Settings.getInstance(mContext).getUserPlayLaterChannelId())) {
						iterator.remove();
					}
				}
			}

			int playlistsCount = 0;
			for (Channel channel : user.channels) {
				// A skipped channel stays on the removal list. If a local row with that id exists,
				// it is deleted rather than updated.
				if (TextUtils.isEmpty(channel.slug) || TextUtils.isEmpty(channel.title)) {
					continue;
				}

				// List.remove(Object) drops only the first match. A duplicate id in the local list
				// would survive and be deleted.
				newUnusedChannelIds.remove(channel.id);

				if (!oldChannelIds.contains(channel.id)) {
					// Insert.
					ContentProviderOperation op = getInsertChannelOperation(channel, channel.isSubscriptionsChannel());
					if (op != null) {
						sBatch.add(op);
					}
				} else {
					// Update.
					ContentProviderOperation op = getUpdateChannelOperation(channel, channel.isSubscriptionsChannel());
					if (op != null) {
						sBatch.add(op);
					}
				}

				// Only valid channels that are playlists count, and the play-later channel is
				// excluded. If user.channels is null, the stored count is left unchanged.
				if(channel.isPlayList() && !ChannelUtils.isPlayLaterChannel(channel, mContext)) {
					playlistsCount++;
				}
			}

			PrefUtils.setPlaylistsCount(mContext, playlistsCount);
		}

		if (user.favorites != null) {

			for (Favorite favorite : user.favorites) {
				if (favorite.channel != null) {
					if (TextUtils.isEmpty(favorite.channel.slug) || TextUtils.isEmpty(favorite.channel.title)) {
						continue;
					}

					// Membership uses Favorite's own equality. A matched favorite is removed from
					// oldFavoriteChannels, so what remains after the loop are local favorites that
					// the server no longer lists.
					if (!oldFavoriteChannels.contains(favorite)) {
						ContentProviderOperation operation = getInsertFavoriteOperation(favorite);
						if (operation != null) {
							sBatch.add(operation);
						}
					} else {
						ContentProviderOperation operation = getUpdateFavoriteOperation(favorite);
						oldFavoriteChannels.remove(favorite);
						if (operation != null) {
							sBatch.add(operation);
						}
					}
				}
			}
		}

		// Runs even when user.favorites is null. In that case oldFavoriteChannels is untouched,
		// and every local favorite is deleted below.
		PrefUtils.setFavoritesSynced(mContext);

		// Extra guard. It makes sure no file-system playlist id on the candidate list is ever
		// deleted.
		for (String channelId : QueryHelper.getFileSystemPlaylistsIds(mContext)) {
			newUnusedChannelIds.remove(channelId);
		}

		for (String channelId : newUnusedChannelIds) {
			Alog.v(TAG, "parseChannels: remove channel id: " + channelId);
			sBatch.add(getDeleteChannelOperation(channelId));
			sBatch.add(getDeleteChannelFromSubscriptionsOperation(channelId));
			sBatch.add(getDeleteChannelFromSelections(channelId));
		}

		// These are the local favorites with no server match, removed by channel id and language.
		for (Favorite favorite : oldFavoriteChannels) {
			sBatch.add(getDeleteFavoriteOperation(favorite));

			Alog.v(TAG, "parseChannels: remove channel favorite channel id: " + favorite.channel.id);
		}
	}

	/**
	 * Does nothing unless Features.settings allows it. Series already stored locally are deleted
	 * when archived is set, whatever its value, and updated otherwise. Series not stored locally
	 * are always inserted, even when archived is set.
	 */
	private void parseSeriesSettings(ArrayList<SeriesSetting> seriesSettings, ArrayList<ContentProviderOperation> operations) {
		if(Features.settings(mContext) && seriesSettings != null) {
			ArrayList<String> seriesSettingsSeriesIds = QueryHelper.getSeriesSettingsSeriesIds(mContext);
			for(SeriesSetting seriesSetting : seriesSettings) {

				// The id list is read once before the loop. A series id repeated in the server
				// list therefore gets one insert per occurrence, not an insert followed by an
				// update.
				if (seriesSettingsSeriesIds.contains(seriesSetting.seriesID)) {
					if(seriesSetting.archived != null) {
						ContentProviderOperation.Builder builder =
								ContentProviderOperation.newDelete(ApiContract.SeriesSettings.getSeriesSettingsUri())
										.withSelection("series_settings_series_id=?", new String[]{seriesSetting.seriesID});
						operations.add(builder.build());
					} else {
						// Update.
						ContentProviderOperation.Builder builder =
								ContentProviderOperation.newUpdate(ApiContract.SeriesSettings.getSeriesSettingsUri());

						// Only non-null server fields are written below, so a null field keeps the
						// column's current value.
						builder.withValue("series_settings_series_id", seriesSetting.seriesID);

						if(seriesSetting.reduce != null) {
							builder.withValue("series_settings_audio_reduce_noise", seriesSetting.reduce);
						}

						if(seriesSetting.skip != null) {
							builder.withValue("series_settings_audio_skip_silence", seriesSetting.skip);
						}

						if(seriesSetting.boost != null) {
							builder.withValue("series_settings_audio_volume_boost", seriesSetting.boost);
						}

						if(seriesSetting.speed != null) {
							builder.withValue("series_settings_audio_speed", seriesSetting.speed);
						}

						if(seriesSetting.useCustomAudio != null) {
							builder.withValue("series_settings_audio_use_settings", seriesSetting.useCustomAudio);
						}

						if(seriesSetting.notify != null) {
							builder.withValue("series_settings_notifications_enabled", seriesSetting.notify);
						}

						if(seriesSetting.downloadOrder != null) {
							builder.withValue("series_settings_download_order", DownloadSettings.DownloadOrder.getKey(seriesSetting.downloadOrder));
						}

						// played_until is the exception. It is always written, and a null from the
						// server resets it to 0.
						builder.withValue("series_settings_played_until", seriesSetting.playedUntil != null ? seriesSetting.playedUntil : 0);

						if(seriesSetting.rank != null) {
							builder.withValue("series_settings_rank", seriesSetting.rank);
						}
						builder.withSelection("series_settings_series_id=?", new String[]{seriesSetting.seriesID});

						operations.add(builder.build());
					}
				} else {
					ContentProviderOperation.Builder builder =
							ContentProviderOperation.newInsert(ApiContract.SeriesSettings.getSeriesSettingsUri());

					builder.withValue("series_settings_series_id", seriesSetting.seriesID);

					if(seriesSetting.reduce != null) {
						builder.withValue("series_settings_audio_reduce_noise", seriesSetting.reduce);
					}

					if(seriesSetting.skip != null) {
						builder.withValue("series_settings_audio_skip_silence", seriesSetting.skip);
					}

					if(seriesSetting.boost != null) {
						builder.withValue("series_settings_audio_volume_boost", seriesSetting.boost);
					}

					if(seriesSetting.speed != null) {
						builder.withValue("series_settings_audio_speed", seriesSetting.speed);
					}

					if(seriesSetting.useCustomAudio != null) {
						builder.withValue("series_settings_audio_use_settings", seriesSetting.useCustomAudio);
					}

					if(seriesSetting.notify != null) {
						builder.withValue("series_settings_notifications_enabled", seriesSetting.notify);
					}

					if(seriesSetting.downloadOrder != null) {
						builder.withValue("series_settings_download_order", DownloadSettings.DownloadOrder.getKey(seriesSetting.downloadOrder));
					}

					builder.withValue("series_settings_played_until", seriesSetting.playedUntil != null ? seriesSetting.playedUntil : 0);

					if(seriesSetting.rank != null) {
						builder.withValue("series_settings_rank", seriesSetting.rank);
					}
					operations.add(builder.build());
				}

				// The sort order goes to SeriesSortOrderPreferences rather than the batch. It is
				// saved for archived and non-archived entries alike.
				if(seriesSetting.order != null) {
					SeriesSortOrderPreferences.saveSortOrderOnThread(mContext, seriesSetting.seriesID, Settings.getSeriesSortOrderKey(seriesSetting.order));
				}
			}
		}
	}

	@Override
	public void parse(User user) {

		if (user != null) {

			Alog.v(TAG, "Logged in User " + user.toString());

			// Serialization is only for the log. Catching the failure here lets the settings and
			// batch steps still run.
			try {
				String jsonString = new Gson().toJson(user);
				Alog.addLogMessage(TAG, "User json\n " + jsonString);
			} catch (Exception ex) {
				Alog.addLogMessageError(TAG, "User json exception: " + ex.getMessage());
			}

			Alog.v(TAG, "Logged in User UserSettings.getInstance(mContext) name: " + user.name + " email: " + user.email);

			Settings.getInstance(mContext).setUserId(user.id);
			Settings.getInstance(mContext).setUserName(user.name);
			Settings.getInstance(mContext).setUserCreatedAt(user.createdAt);
			Settings.getInstance(mContext).setUserEmail(user.email);
			Settings.getInstance(mContext).setUserAccess(user.access);
			Settings.getInstance(mContext).setUserPrimeChannelId(user.primeChannelID);
			Settings.getInstance(mContext).setUserPlayLaterChannelId(user.playLaterChannelID);
			Settings.getInstance(mContext).setUserBookmarksChannelId(user.bookmarksChannelID);
			Settings.getInstance(mContext).setUserPlaysChannelId(user.playsChannelID);
			Settings.getInstance(mContext).setUserSeriesSettingsChannelId(user.seriesSettingsChannelID);
			Settings.getInstance(mContext).setUserMailDigest(user.mailDigest);
			Settings.getInstance(mContext).setUserSubscriptionsLimit(user.subscriptionsLimit);
			Settings.getInstance(mContext).setMembership(user.membership);

			// Saving before parseChannels matters, because parseChannels reads the user id and
			// play-later channel id back from Settings.
			Settings.getInstance(mContext).save();

			// With no channel list the subscription count defaults to 1, while a missing favorites
			// array gives 0. favorites is an array, hence length.
			Cache.getInstance(mContext).setSubscriptionChannelsCount(user.channels != null ? user.channels.size() : 1);
			Cache.getInstance(mContext).setStarredChannelsCount(user.favorites != null ? user.favorites.length : 0);

			// Batch processing.
			mBatch = new ArrayList<ContentProviderOperation>();

			parseSeriesSettings(user.seriesSettings, mBatch);

			parseChannels(user, mBatch);
		} else {
			Alog.addLogMessageError(TAG, "User json object is null");
		}
	}
}
