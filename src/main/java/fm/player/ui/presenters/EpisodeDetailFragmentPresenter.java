/*
 * Presents the detail screen for one podcast episode. Four cursor loaders fetch the episode row,
 * manual-delete selections, the ids of manually downloaded episodes and the bookmarks; their
 * columns are copied into fields and pushed into the EpisodeDetailView that the hosting fragment
 * implements. If a preloaded Episode is given, onViewCreated renders it first, and the cursor
 * result later overwrites the same fields. Menu and button handlers read those fields to play,
 * stream, download, share, copy links or open dialogs, so they depend on a load having run.
 * Between onResume and onPause the presenter is registered on the EventBus, which feeds it
 * play-control, download-state and progress updates.
 */
package fm.player.ui.presenters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.channels.bookmarks.BookmarksDialogFragment;
import fm.player.chromecustomtabs.CustomTabsHelper;
import fm.player.data.common.ChannelUtils;
import fm.player.data.common.EpisodesCursorLoaderHelper;
import fm.player.data.common.SelectionsCursorLoaderHelper;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Segment;
import fm.player.data.io.models.Selection;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.EpisodesQuery;
import fm.player.data.providers.MemCache;
import fm.player.data.providers.database.DatabaseOperationHandler;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.eventsbus.Events;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.playback.PlaybackState;
import fm.player.premium.Features;
import fm.player.ui.SeriesDetailActivity;
import fm.player.ui.WebActivity;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.fragments.dialog.EpisodeDownloadedStatusDialogFragment;
import fm.player.ui.fragments.dialog.EpisodeQueuedDialogFragment;
import fm.player.ui.fragments.dialog.EpisodeStreamStatusDialogFragment;
import fm.player.ui.settings.about.ReportProblemActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.views.EpisodeDetailView;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.NumberUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.ProgressUtils;
import fm.player.utils.ShareUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The presenter serves as the loader callbacks itself, so onCreateLoader and onLoadFinished both
 * branch on the same four ids. A new loader needs an id here and a branch in both methods.
 */
public class EpisodeDetailFragmentPresenter extends FragmentPresenter
	implements
		LoaderManager.LoaderCallbacks<Cursor> 
{

	private static final String TAG = EpisodeDetailFragmentPresenter.class.getSimpleName();
	
	/**
	 * These ids are passed to initLoader in onViewCreated and matched in both callbacks. They must
	 * stay distinct within the fragment's LoaderManager.
	 */
	private static final int LOADER_EPISODE = 1;
	private static final int LOADER_MANUAL_DELETE = 2;
	private static final int LOADER_DOWNLOADED_MANUAL = 3;
	private static final int LOADER_BOOKMARKS = 4;

	/**
	 * This is the constructor's fragment, cast to the view interface. Every screen update goes
	 * through it.
	 */
	private EpisodeDetailView mView;
	private Uri mDetailEpisodeUri;
	private Uri mChannelUri;

	/**
	 * Set true only at the end of a successful cursor load. Rendering a preloaded Episode leaves
	 * it false, so isEpisodeLoaded reports only the database result.
	 */
	public boolean mEpisodeLoaded = false;
	/**
	 * Cleared at the start of each cursor load and set again only when the downloaded state passes
	 * the local file check. showArchivedStatus reads it after the state switch.
	 */
	public boolean mIsDownloaded;
	private String mEpisodeTitleString;
	private String mEpisodeId;
	private String mEpisodeUrl;
	private String mEpisodeHomeURL;
	private String mLocalUrl;
	private String mEpisodeType;
	
	/**
	 * The stored play position as a numeric string. play and forceStream parse it into a start
	 * position, and the view receives it alongside the duration.
	 */
	private String mLatestPosition;
	private boolean mPlayed;
	private boolean mPlayLater;
	/**
	 * Holds one of the EpisodesTable state constants, or 6. downloadEpisodeNow and downloadState
	 * branch on it, and it is handed on to EpisodeHelper when playing.
	 */
	private int mStateId;
	private String mDownloadErrorReasonText;

	private String mSeriesId;
	private String mSeriesTitle;
	private String mSeriesImageUrl;
	private String mSeriesImageUrlBase;
	private String mSeriesImageSuffix;
	private String mColor1;
	private String mColor2;
	public String mSeriesHome;
	private String mSeriesRSSFeed;
	
	private String mEpisodeImageUrl;
	private String mEpisodeImageUrlBase;
	private String mEpisodeImageSuffix;
	private String mEpisodeColorsJson;

	/**
	 * -1 means no local file size is known. The cursor path reads the size column only when a
	 * local url is present.
	 */
	private long mLocalFileSize;
	private String mEpisodeSize;
	/**
	 * Stays -1 unless the row's compressed flag is 1. It goes to the downloaded-status dialog
	 * together with the compression flag and value.
	 */
	private long mOriginalSize;
	private boolean mCompressed;
	private int mCompressionValue;
	
	/**
	 * Set true once a cursor row carries a play-record episode id. Nothing in this class sets it
	 * back to false.
	 */
	boolean playRecordExists;
	/**
	 * Stays 0 until a non-empty duration is parsed. Bookmark display, the bookmark dialogs and
	 * progress updates all receive this value.
	 */
	private int mDurationSeconds = 0;

	private String mShareUrl;
	
	/**
	 * Read through isRemoveMenu. It is true after a failed lookup and false after a found episode,
	 * and each change is followed by updateOptionsMenu.
	 */
	public boolean mRemoveMenu = false;
	
	/**
	 * Starts as the theme accent color and is replaced on each load by the color derived from the
	 * two episode colors. Dialogs and custom tabs are tinted with it.
	 */
	private int mSeriesColor;
	
	/**
	 * Null until the bookmarks loader delivers a row, and null again if it delivers none.
	 * onPlayBookmark and onEditBookmark index into it by position.
	 */
	private ArrayList<Segment> mBookmarks;

	private Episode mPreloadedEpisode;
	
	/**
	 * The fragment must implement EpisodeDetailView, or the cast below throws ClassCastException.
	 * The episode id comes from the preloaded episode if there is one, otherwise it is parsed from
	 * the detail uri. Either way, the manual-delete and bookmarks loaders, which query by id, have
	 * an id before the episode cursor is read.
	 */
	public EpisodeDetailFragmentPresenter(Fragment fragment, Uri detailEpisodeUri, Uri channelUri, Episode preloadedEpisode)
	{
		super(fragment);
		playRecordExists = false;
		
		mBookmarks = null;
		mSeriesColor = ActiveTheme.getAccentColor(getActivity());
		
		mView = (EpisodeDetailView) fragment;
		
		mDetailEpisodeUri = detailEpisodeUri;
		mChannelUri = channelUri;
		
		mPreloadedEpisode = preloadedEpisode;
		if (mPreloadedEpisode != null) {
			mEpisodeId = mPreloadedEpisode.id;
		} else {
			mEpisodeId = ApiContract.Episodes.getEpisodeId(detailEpisodeUri);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	}
	
	@Override
	public void onStart() 
	{
	}

	@Override
	public void onResume() 
	{
		// Registering before posting the request lets a PlaybackStateEvent sent in reply reach
		// onEvent. This brings the controls in line with the player each time the screen resumes.
		EventBus.getDefault().register(this);
		EventBus.getDefault().post(new Events.GetPlaybackStateEvent());
	}
	
	/** called when fragment gets not visible **/
	@Override
	public void onPause() 
	{
		// Must stay paired with the register call in onResume, so events stop reaching the view
		// while it is paused.
		EventBus.getDefault().unregister(this);
	
		ImageFetcher.getInstance(getActivity()).onPause();
	}
	
	@Override
	public void onStop() 
	{
	}
	
	@Override
	public void onDestroy() 
	{		
	}
	

	/**
	 * Builds the cursor loader for an id started in onViewCreated; an unknown id returns null. The
	 * episode query uses the detail uri, while the manual-delete and bookmarks queries use
	 * mEpisodeId as it stood when the loader was created.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		
		Loader<Cursor> loader = null;
		
		if (id == LOADER_EPISODE)
		{
			// Load episode data
			loader = EpisodesCursorLoaderHelper.getEpisode(getActivity(), mDetailEpisodeUri);
		} 
		else if (id == LOADER_MANUAL_DELETE)
		{
			loader = SelectionsCursorLoaderHelper.getManualDeletesForEpisode(getActivity(), mEpisodeId); 
		}
		else if (id == LOADER_DOWNLOADED_MANUAL)
		{
			loader = EpisodesCursorLoaderHelper.getManualDownloadedEpisodesIds(getActivity());
		}
		else if (id == LOADER_BOOKMARKS) {
			loader = SelectionsCursorLoaderHelper.getBookmarksForEpisode(getActivity(), mEpisodeId);
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		// Dispatches on loader id. The episode result gets the full handling in onEpisodeLoaded;
		// each other branch updates a single piece of view state.
		if (loader.getId() == LOADER_EPISODE) {
			
			onEpisodeLoaded(data);
			
		} else if (loader.getId() == LOADER_MANUAL_DELETE){
			
			
			// Any row at all counts as an explicit delete. A null or empty cursor clears the flag.
			if (data != null && data.moveToFirst()) {
				mView.setExplicitlyDeleted(true);
			} else {
				mView.setExplicitlyDeleted(false);
			}
		} else if (loader.getId() == LOADER_DOWNLOADED_MANUAL) {
			
			// List of manual downloaded episodes
			if (data != null) {
				// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop adds
				// nothing and the list stays empty.
				ArrayList<String> ids = new ArrayList<String>(data.getCount());
				data.moveToFirst();
				while (!data.isAfterLast()) {
					ids.add(data.getString(data.getColumnIndex("episode_id")));
					data.moveToNext();
				}
				
				// The view flag is only ever set here. An id missing from the list does not clear
				// it.
				if (ids.contains(mEpisodeId)) {
					mView.setIsDownloadedManually();
				}				
			}
			
		} else if (loader.getId() == LOADER_BOOKMARKS) {
			// Only the first row is read. Its segments JSON becomes the list that the play and
			// edit handlers index by position.
			if (data != null && data.moveToFirst()) {
				String selectionData = data.getString(data.getColumnIndex("selections_segments_json"));
				mBookmarks = Selection.jsonToSegments(selectionData);
			} else {
				mBookmarks = null;
			}
			// The duration is passed along, so bookmarks that arrive before the episode cursor are
			// shown with 0 or the preloaded duration.
			mView.setBookmarks(mBookmarks, mDurationSeconds);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		
	}

	/**
	 * Renders a preloaded Episode with the same view calls as the cursor path. It skips the
	 * download-state file checks, the compression fields, the episode type and the loaded flag. A
	 * null episode leaves the screen untouched, and the later cursor result overwrites every field
	 * set here.
	 */
	private void onEpisodeLoaded(Episode episode)
	{
		if(episode == null)
			return;
		
		mView.episodeFound();
		
		mEpisodeTitleString = episode.title;
		// An empty title falls back to the raw title, the same as in the cursor path.
		if (TextUtils.isEmpty(mEpisodeTitleString)) {
			mEpisodeTitleString = episode.rawTitle;
		} 
		String episodeDescriptionString = episode.description;
		mEpisodeId = episode.id;
		mEpisodeUrl = episode.url;
		mShareUrl = episode.share;
		mPlayed = episode.played;
		mEpisodeSize = episode.size;
		mLocalFileSize = episode.downloadedFileSize;
		
		String publishedTime = episode.publishedAt;
		String duration = episode.duration;
		boolean explicit = episode.explicit;
		String latestPosition = episode.latestPosition;
		boolean played = episode.played;
		mPlayLater = episode.playLater;
		
		mView.setIsPlayLater(mPlayLater);
		
		// the preloaded episode carries no latest played time
		String latestTime = null;
		
		if ((latestTime != null && !latestTime.isEmpty()) && 
			(
				!PlaybackService.isSameEpisode(mDetailEpisodeUri)
				|| (!PlaybackService.isPrepared() || !PlaybackService.isPlaying())
			))
		{
			
			long longTime = (long) Float.parseFloat(latestTime);
			long nowMillis = System.currentTimeMillis();
			long latestPlayedTimeAgo = nowMillis - longTime;

			int latestPlayedTimeAgoMinutes = (int)(latestPlayedTimeAgo / 60000);
			
			if (latestPlayedTimeAgoMinutes == 0) {
				mView.setLatestTimeText(getActivity().getString(R.string.episode_detail_latest_played_just_now));
			} else {
				mView.setLatestTimeText(Phrase.from(getActivity().getResources(), R.string.episode_detail_latest_played)
					.put("time_ago", DateTimeUtils.getTimeAgoMilliseconds(getActivity(), latestTime)).format().toString());
			}			
		} else {
			mView.setLatestTimeText(null);
		}
				
		mView.setIsPlayed(played);
		
		// A missing or empty duration shows -1 and skips the progress bar update entirely.
		if (duration != null && !duration.isEmpty())
		{
			mDurationSeconds = NumberUtils.parseInt(duration);
			mView.setDuration(mDurationSeconds, mLatestPosition);
			if (!TextUtils.isEmpty(latestPosition)) {
				mLatestPosition = latestPosition;
				// Position and duration are both multiplied by 1000 before the percentage helper,
				// so their ratio is unchanged: "150" and "600" become 150000 and 600000.
				// Long.valueOf throws NumberFormatException on non-numeric text.
				long latestPositionLong = Long.valueOf(latestPosition) * 1000;
				long durationLong = Long.valueOf(duration) * 1000;
				int progress = ProgressUtils.getProgressPercentage(latestPositionLong, durationLong);
				mView.setProgress(progress, mLatestPosition, mDurationSeconds);				
			} else {
				mView.setProgress(0, mLatestPosition, mDurationSeconds);				
			}
		} 
		else 
		{
			mView.setDuration(-1, mLatestPosition);
		}
		
		// episode.series is dereferenced without a check for every series field below, so the
		// model must carry one.
		mSeriesId = episode.series.id;
		mSeriesTitle = episode.series.title;
		mSeriesHome = episode.series.home;
		boolean isSubscribed = episode.series.isSubscribed;
		mSeriesImageUrl = episode.series.imageURL();
		mSeriesImageUrlBase = episode.series.imageUrlBase();
		mSeriesImageSuffix = episode.series.imageUrlSuffix();
		int numberOfEpisodes = 0;
		// Missing stats give an episode count of 0.
		if (episode.series.stats != null) {
			numberOfEpisodes = episode.series.stats.numberOfEpisodes;
		}
		
		
		mView.setEpisodesCountValue(numberOfEpisodes);
		mView.setIsSubscribed(isSubscribed);
		
		mView.setEpisodeTitle(mEpisodeTitleString, explicit);
		
		mView.setSeriesTitle(mSeriesTitle);
		
		long archivedAt = 0;
		if (episode.archived != null) {
			archivedAt = episode.archived.at; 
		}
		// With no archived object, or an archived time of 0, the episode shows as not archived.
		// Here the downloaded argument comes straight from the state id.
		mView.showArchivedStatus(archivedAt > 0, archivedAt, episode.stateId == EpisodesTable.CONSTANT_STATE_DOWNLOADED);
		
		// Episode colors take precedence over series colors. Colors found in the colors JSON below
		// override both, because they are applied last.
		if (episode.color1() != null) {
			mColor1 = episode.color1();
		} else {
			mColor1 = episode.series.color1();
		}
		
		if (episode.color2() != null) {
			mColor2 = episode.color2();
		} else {
			mColor2 = episode.series.color2();
		}
		
		mEpisodeImageUrl = episode.imageUrl();
        mEpisodeImageUrlBase = episode.imageUrlBase();
        mEpisodeImageSuffix = episode.imageSuffix();
		mEpisodeColorsJson = episode.colorsJson();
			
		String color1 = Episode.color1(mEpisodeColorsJson);
		if (color1 != null) {
			mColor1 = color1;
		}

		String color2 = Episode.color2(mEpisodeColorsJson);
		if (color2 != null) {
			mColor2 = color2;
		}
		
		mView.setSeriesColor(mColor1, mColor2);
		
		// The two color strings are reduced to the single int that dialogs and custom tabs use.
		mSeriesColor = ColorUtils.getColor(getActivity(), mColor1, mColor2);
				
		mLocalUrl = episode.localUrl;							
		mStateId = episode.stateId;
		
		mLatestPosition = episode.latestPosition;
		
		mView.loadImage(mSeriesId, mSeriesImageUrl, mSeriesImageUrlBase, mSeriesImageSuffix, episode.imageUrl());
		
		mView.setPublishedTime(publishedTime);
		
		mView.setDescription(episodeDescriptionString);
		
		mView.setError(null);
		
		// The declared size is shown first, then replaced by the local file size when one is
		// known. The last call on the view wins.
		if (mEpisodeSize != null) {
			mView.setDownloadedFileSizeBytes(NumberUtils.parseLong(mEpisodeSize));
		}
		
		if (mLocalFileSize > -1) {
			mView.setDownloadedFileSizeBytes(mLocalFileSize);
		}
		
		switch (mStateId)
		{
			case EpisodesTable.CONSTANT_STATE_CLOUD:
				mView.setStateCloud();
				break;
			case EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD:
				mView.setStateQueued();
				break;
			case EpisodesTable.CONSTANT_STATE_DOWNLOADING:
				mView.setStateDownloading();
				break;
			case EpisodesTable.CONSTANT_STATE_DOWNLOADED:
				// Unlike the cursor path, the file is not checked for existence here. File.length
				// returns 0 for a path that does not exist.
				mIsDownloaded = true;
				if (mLocalUrl != null) {
					mView.setDownloadedFileSizeBytes(new File(mLocalUrl).length());
				}
				mView.setStateDownloaded();
				break;
			case EpisodesTable.CONSTANT_STATE_PENDING_DELETE:
				mView.setStatePendingDelete();
				
				break;
		}
	}
	
	/**
	 * Main handler for the episode loader. A null or empty cursor routes to episodeNotFound.
	 * Otherwise the first row's columns are copied into fields and pushed to the view. A
	 * downloaded episode whose file is gone is reset to the cloud state in the database. The menu
	 * is rebuilt last, with mEpisodeLoaded set.
	 */
	private void onEpisodeLoaded(Cursor episodeCursor)
	{

		if (episodeCursor == null || !episodeCursor.moveToFirst())
		{
			episodeNotFound();
			return;
		}

		mView.episodeFound();
		
		mEpisodeTitleString = episodeCursor.getString(EpisodesQuery.EPISODE_TITLE);
		if (TextUtils.isEmpty(mEpisodeTitleString)) {
			mEpisodeTitleString = episodeCursor.getString(EpisodesQuery.EPISODE_RAW_TITLE);
		} 
		String episodeDescriptionString = episodeCursor.getString(EpisodesQuery.EPISODE_DESCRIPTION);
		mEpisodeId = episodeCursor.getString(EpisodesQuery.EPISODE_ID);
		mEpisodeUrl = episodeCursor.getString(EpisodesQuery.EPISODE_URL);
		mShareUrl = episodeCursor.getString(EpisodesQuery.EPISODE_SHARE_URL);
		mEpisodeHomeURL = episodeCursor.getString(EpisodesQuery.EPISODE_HOME);
		mEpisodeSize = episodeCursor.getString(EpisodesQuery.EPISODE_SIZE);
		
		// Only a compressed flag of exactly 1 enables reading the original size; any other value
		// leaves mOriginalSize at -1.
		mCompressed = (episodeCursor.getInt(EpisodesQuery.EPISODE_COMPRESSED) == 1);
		mOriginalSize = mCompressed ? episodeCursor.getLong(EpisodesQuery.EPISODE_ORIGINAL_SIZE) : -1;
		mCompressionValue = episodeCursor.getInt(EpisodesQuery.EPISODE_COMPRESSION_VALUE);
		
		String publishedTime = episodeCursor.getString(EpisodesQuery.EPISODE_PUBLISHED_AT);
		String duration = episodeCursor.getString(EpisodesQuery.EPISODE_DURATION);
		boolean explicit = episodeCursor.getInt(EpisodesQuery.EPISODE_EXPLICIT) == 1;
		String latestPosition = episodeCursor.getString(EpisodesQuery.EPISODE_PLAY_LATEST_POSITION);
		mPlayLater = episodeCursor.getInt(EpisodesQuery.EPISODE_PLAY_LATER) == 1;
		mDownloadErrorReasonText = episodeCursor.getString(EpisodesQuery.EPISODE_DOWNLOAD_ERROR_REASON_TEXT);

		boolean isVideoMediaType = episodeCursor.getInt(EpisodesQuery.EPISODE_IS_VIDEO_MEDIA_TYPE) == 1;
		mView.setVideoMediaType(isVideoMediaType);
		
		mView.setIsPlayLater(mPlayLater);
		
		String latestTimeText = episodeCursor.getString(EpisodesQuery.EPISODE_PLAY_LATEST_TIME);
		
		// Last-played text needs a stored time, and this episode must not be the one actively
		// playing. A different current episode, an unprepared player or a paused player all allow
		// the text.
		if ((latestTimeText != null && !latestTimeText.isEmpty()) && 
			(
				!PlaybackService.isSameEpisode(mDetailEpisodeUri)
				|| (!PlaybackService.isPrepared() || !PlaybackService.isPlaying())
			))
		{
			
			// The stored time is parsed as a float, so decimal text is accepted and non-numeric
			// text throws NumberFormatException. Minutes are the millisecond difference divided by
			// 60000: 59,999 ms gives 0 and the just-now text, while 60,000 ms gives 1 and the
			// formatted time-ago phrase.
			long longTime = (long) Float.parseFloat(latestTimeText);
			long nowMillis = System.currentTimeMillis();
			long latestPlayedTimeAgo = nowMillis - longTime;

			int latestPlayedTimeAgoMinutes = (int)(latestPlayedTimeAgo / 60000);
			
			if (latestPlayedTimeAgoMinutes == 0) {
				mView.setLatestTimeText(getActivity().getString(R.string.episode_detail_latest_played_just_now));	
			} else {
				mView.setLatestTimeText(Phrase.from(getActivity().getResources(), R.string.episode_detail_latest_played)
					.put("time_ago", DateTimeUtils.getTimeAgoMilliseconds(getActivity(), latestTimeText)).format().toString());				
			}			
		} else {
			mView.setLatestTimeText(null);
		}
		
		String episodeIdFromPlayRecords = episodeCursor.getString(EpisodesQuery.EPISODE_PLAY_EPISODE_ID);
		// Any non-empty play-record id marks the record as existing. An empty one leaves the flag
		// as it was.
		if (!TextUtils.isEmpty(episodeIdFromPlayRecords)) {
			playRecordExists = true;
		}
				
		// A missing or empty duration shows -1 and skips the progress update.
		if (duration != null && !duration.isEmpty())
		{
			mDurationSeconds = NumberUtils.parseInt(duration);
			mView.setDuration(mDurationSeconds, mLatestPosition);
			if (!TextUtils.isEmpty(latestPosition)) {
				mLatestPosition = latestPosition;
				long latestPositionLong = Long.valueOf(latestPosition) * 1000;
				long durationLong = Long.valueOf(duration) * 1000;
				int progress = ProgressUtils.getProgressPercentage(latestPositionLong, durationLong);
				mView.setProgress(progress, mLatestPosition, mDurationSeconds);				
			} else {
				mView.setProgress(0, mLatestPosition, mDurationSeconds);				
			}
		} 
		else 
		{
			mView.setDuration(-1, mLatestPosition);
		}
		
		
		mEpisodeType = episodeCursor.getString(EpisodesQuery.EPISODE_TYPE);
		// The series id must be read before mPlayed, because the mem cache lookup just below is
		// keyed by it.
		mSeriesId = episodeCursor.getString(EpisodesQuery.EPISODE_SERIES_ID);
		
		// also check the mem cache when no played value is stored for the episode
		mPlayed = (episodeCursor.getInt(EpisodesQuery.EPISODE_PLAYED) == 1) || 
				  (MemCache.isEpisodeMarkedPlayed(getActivity(), mSeriesId, NumberUtils.parseInt(publishedTime)) && episodeCursor.isNull(EpisodesQuery.EPISODE_PLAYED) );		
		
		// For example, a played column of 1 marks the episode played regardless of the cache. A
		// stored 0 is not NULL, so the cache cannot override it.
		mView.setIsPlayed(mPlayed);
		
		mSeriesTitle = episodeCursor.getString(EpisodesQuery.SERIES_TITLE);
		mSeriesHome = episodeCursor.getString(EpisodesQuery.SERIES_HOME);
		mSeriesRSSFeed = episodeCursor.getString(EpisodesQuery.SERIES_URL);
		boolean isSubscribed = episodeCursor.getInt(EpisodesQuery.SERIES_IS_SUBSCRIBED) == 1;
		mSeriesImageUrl = episodeCursor.getString(EpisodesQuery.SERIES_IMAGE_URL);
		mSeriesImageUrlBase = episodeCursor.getString(EpisodesQuery.SERIES_IMAGE_URL_BASE);
		mSeriesImageSuffix = episodeCursor.getString(EpisodesQuery.SERIES_IMAGE_SUFFIX);
		String numberOfEpisodesString = episodeCursor.getString(EpisodesQuery.SERIES_NUMBER_OF_EPISODES);
		
		mLocalUrl = episodeCursor.getString(EpisodesQuery.EPISODE_LOCAL_URL);
		
		// -1 marks that there is no local file. A size column with no path beside it is ignored.
		mLocalFileSize = -1;
		if (!TextUtils.isEmpty(mLocalUrl)) {
			mLocalFileSize = episodeCursor.getLong(EpisodesQuery.EPISODE_LOCAL_FILE_SIZE);
		}
		
		mStateId = episodeCursor.getInt(EpisodesQuery.EPISODE_STATE_ID);	
		
		// Read with getInt and widened to long. It is only used after the state switch below.
		long archivedAt = episodeCursor.getInt(EpisodesQuery.EPISODE_ARCHIVED_AT);
		// Cleared before the switch, so only a verified downloaded state can set it again.
		mIsDownloaded = false;
			
		mView.setIsSubscribed(isSubscribed);
		
		int numberOfEpisodes = 0;
		// An empty or missing count shows 0 episodes.
		if(!TextUtils.isEmpty(numberOfEpisodesString)){
			numberOfEpisodes = NumberUtils.intValueOf(numberOfEpisodesString);
		}
		mView.setEpisodesCountValue(numberOfEpisodes);
		
		mView.setEpisodeType(mEpisodeType);
		
		mView.setEpisodeTitle(mEpisodeTitleString, explicit);
		
		mView.setSeriesTitle(mSeriesTitle);
		
		// Series colors are the base. Each non-null color from the episode colors JSON replaces
		// its counterpart separately, so a JSON with only a first color keeps the series second
		// color.
		mColor1 = episodeCursor.getString(EpisodesQuery.SERIES_COLOR);
		mColor2 = episodeCursor.getString(EpisodesQuery.SERIES_COLOR_2);
		
		mEpisodeImageUrl = episodeCursor.getString(EpisodesQuery.EPISODE_IMAGE_URL);
        mEpisodeImageUrlBase = episodeCursor.getString(EpisodesQuery.EPISODE_IMAGE_URL_BASE);
        mEpisodeImageSuffix = episodeCursor.getString(EpisodesQuery.EPISODE_IMAGE_SUFFIX);
		mEpisodeColorsJson = episodeCursor.getString(EpisodesQuery.EPISODE_COLORS_JSON);
			
		String color1 = Episode.color1(mEpisodeColorsJson);
		if (color1 != null) {
			mColor1 = color1;
		}

		String color2 = Episode.color2(mEpisodeColorsJson);
		if (color2 != null) {
			mColor2 = color2;
		}
		
		mView.setSeriesColor(mColor1, mColor2);
		
		mSeriesColor = ColorUtils.getColor(getActivity(), mColor1, mColor2);

		mView.loadImage(mSeriesId, mSeriesImageUrl, mSeriesImageUrlBase, mSeriesImageSuffix, mEpisodeImageUrl);
		
		mView.setPublishedTime(publishedTime);
		
		mView.setDescription(episodeDescriptionString);
		
		mLatestPosition = episodeCursor.getString(EpisodesQuery.EPISODE_PLAY_LATEST_POSITION);
		
		// Clears any earlier error text. Only the download-error case below sets a new one.
		mView.setError(null);
		
		if (mEpisodeSize != null) {
			mView.setDownloadedFileSizeBytes(NumberUtils.parseLong(mEpisodeSize));
		}
		
		if (mLocalFileSize > -1) {
			mView.setDownloadedFileSizeBytes(mLocalFileSize);	
		}
		
		// Each known state maps to one view-state setter, and state 6 has its own local-file
		// setter. Any other value leaves the view state as it was.
		switch (mStateId)
		{
			case EpisodesTable.CONSTANT_STATE_CLOUD:
				mView.setStateCloud();
				break;
			case EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD:
				mView.setStateQueued();
				break;
			case EpisodesTable.CONSTANT_STATE_DOWNLOADING:
				mView.setStateDownloading();
				break;
			case EpisodesTable.CONSTANT_STATE_DOWNLOADED:
				
				// sanity check for file path; if the file doesn't exist set episode state to cloud
				if (mLocalUrl != null){
					// The existence test runs only when storage is readable, so unreadable storage
					// keeps the downloaded state. A missing file queues an asynchronous update
					// through DatabaseOperationHandler that nulls the path and size and sets the
					// cloud state. The break leaves mIsDownloaded false and sets no view state on
					// this pass.
					if (DeviceAndNetworkUtils.isExternalStorageAvailableForRead(mLocalUrl) && !(new File(mLocalUrl)).exists()) {				
						Alog.v(TAG, "file doesn't exists: " + mLocalUrl);
						ContentValues values = new ContentValues();
						Alog.addLogMessage(TAG, "set episode state to cloud because file doesn't exists");
						values.putNull("episode_local_url");
						values.putNull("episode_local_file_size");
						values.put("episode_state_id", Integer.valueOf(EpisodesTable.CONSTANT_STATE_CLOUD));
						
						DatabaseOperationHandler handler = DatabaseOperationHandler.getInstance(getActivity());
						handler.startUpdate(0, null, ApiContract.Episodes.getEpisodesUri(), values, "episode_id = ?", new String[]{mEpisodeId});
						
						
						break;	
					}
				} else {
					Alog.v(TAG, "file doesn't exists: " + mLocalUrl);
					// With no path at all, the same reset is written, but synchronously through
					// the ContentResolver on the calling thread.
					ContentValues values = new ContentValues();
					Alog.addLogMessage(TAG, "set episode state to cloud because file path is null");
					values.putNull("episode_local_url");
					values.putNull("episode_local_file_size");
					values.put("episode_state_id", Integer.valueOf(EpisodesTable.CONSTANT_STATE_CLOUD));
					getActivity().getContentResolver().update(ApiContract.Episodes.getEpisodesUri(), values, "episode_id = ?", new String[]{mEpisodeId});
					
					break;				
				}
				// Reached only with a non-null path whose file exists or whose storage could not
				// be read. The actual file length replaces the size shown earlier.
				mIsDownloaded = true;
				mView.setDownloadedFileSizeBytes(new File(mLocalUrl).length());
				mView.setStateDownloaded();
				break;
			case EpisodesTable.CONSTANT_STATE_PENDING_DELETE:
				mView.setStatePendingDelete();
				break;
			case EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR:
				
				// Codes 1006 and 1 get specific error texts; any other code keeps the null error
				// set above. setStateDownloadError gets a flag that is true only for code 2, plus
				// the stored reason text.
				int error = episodeCursor.getInt(EpisodesQuery.EPISODE_DOWNLOAD_ERROR_REASON);
				if (error == 1006) {
					// insufficient space
					mView.setError(getActivity().getString(R.string.download_error_insufficient_space));
				} else if (error == 1) {
					// file doesn't exists
					mView.setError(getActivity().getString(R.string.download_error_file_doesnt_exists));
				}
				
				mView.setStateDownloadError(error == 2, mDownloadErrorReasonText);
				break;
			case 6:
				mView.setStateLocalFile();
				break;
		}
		
		// This comes after the switch so that mIsDownloaded reflects the state 3 checks above. A
		// reset to cloud leaves it false.
		mView.showArchivedStatus(archivedAt > 0, archivedAt, mIsDownloaded);
		
		// Success is marked after all view updates, so the menu rebuilt next sees mRemoveMenu
		// false and mEpisodeLoaded true.
		mRemoveMenu = false;
		mEpisodeLoaded = true;
		mView.updateOptionsMenu();
	}

	/**
	 * Reports the missing episode to the view, then rebuilds the menu with mRemoveMenu true, which
	 * isRemoveMenu then returns.
	 */
	private void episodeNotFound()
	{
		mView.episodeNotFound();
		
		mRemoveMenu = true;
		mView.updateOptionsMenu();
	}
		
	/**
	 * Runs once the view exists. If the player already holds this episode, the playing state is
	 * shown at once; then the preloaded episode is rendered and the loaders start. initLoader
	 * reuses a loader that already has the same id, so results can be redelivered instead of
	 * queried again. Bookmarks load only when that feature is enabled, and they open expanded when
	 * the channel uri points at the bookmarks channel.
	 */
	@Override
	public void onViewCreated()
	{
		if(PlaybackService.isSameEpisode(mDetailEpisodeUri) && PlaybackService.isPrepared())
		{
			mView.setPlayingAndPlayed(PlaybackService.isPlaying(), false);
		}
		
		// show the preloaded episode before the cursor data arrives
		if (mPreloadedEpisode != null) {
			onEpisodeLoaded(mPreloadedEpisode);
		}

		// Load episode data
		mFragment.getLoaderManager().initLoader(LOADER_EPISODE, null, this);
		mFragment.getLoaderManager().initLoader(LOADER_MANUAL_DELETE, null, this);
		mFragment.getLoaderManager().initLoader(LOADER_DOWNLOADED_MANUAL, null, this);
		
		if (Features.bookmarks(getActivity())) {
			mFragment.getLoaderManager().initLoader(LOADER_BOOKMARKS, null, this);
			
	        String channelId = ApiContract.Channels.getChannelId(mChannelUri);
	        if (ChannelUtils.isBookmarksChannel(channelId, getActivity())) {
	        	mView.setExpandBookmarks(true);
	        }
		}
	}
	
	public void menuShare()
	{
		// An analytics share event is recorded before the share sheet opens. Both use fields from
		// the last load.
		AnalyticsUtils.shareEpisode(getActivity(), mEpisodeId, mEpisodeTitleString, "Episode detail view", false);
		ShareUtils.shareEpisode(getActivity(), mShareUrl, mEpisodeTitleString, mSeriesTitle);
	}
	
	public void menuOpenBrowser()
	{
		ShareUtils.openInBrowser(getActivity(), mShareUrl);
	}
	
	public void menuExternalPlayer()
	{
		Intent actionView = new Intent();		
		actionView.setAction(Intent.ACTION_VIEW);
		
		// A local file is offered as a FileProvider content uri with a read grant, which lets the
		// chosen app open a file belonging to this app. Without a local path, the remote episode
		// url is offered instead. The chooser has no title.
		if (!TextUtils.isEmpty(mLocalUrl)) {
			actionView.setDataAndType(FileProvider.getUriForFile(getActivity(), "fm.player.fileprovider", new File(mLocalUrl)), "audio/*");
			actionView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			actionView.setDataAndType(Uri.parse(mEpisodeUrl), "audio/*");
		}
		
	    mFragment.startActivity(Intent.createChooser(actionView, null));
	}
	
	/**
	 * Works like menuExternalPlayer but declares a video MIME type.
	 */
	public void videoExternalPlayer()
	{
		Intent actionView = new Intent();		
		actionView.setAction(Intent.ACTION_VIEW);
		
		if (!TextUtils.isEmpty(mLocalUrl)) {
			actionView.setDataAndType(FileProvider.getUriForFile(getActivity(), "fm.player.fileprovider", new File(mLocalUrl)), "video/*");
			actionView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			actionView.setDataAndType(Uri.parse(mEpisodeUrl), "video/*");
		}
		
		mFragment.startActivity(Intent.createChooser(actionView, null));
	}
	
	public void menuDownloadToFileSystem()
	{
	}
	
	public void menuCopyPublisherLink()
	{
		copyToClipboard("Publisher link", mSeriesHome);
	}
	
	public void menuCopyMp3LinkToClipboard()
	{
		copyToClipboard("MP3 link", mEpisodeUrl);
	}
	
	public void menuCopyToClipboard()
	{
		copyToClipboard("Share link", mShareUrl);
	}
	
	/**
	 * Stores the link as plain text under the given clip label and confirms with a toast.
	 */
	private void copyToClipboard(String title, String link) 
	{
		// Gets a handle to the clipboard service.
    	ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    	ClipData clip = ClipData.newPlainText(title, link);
    	clipboard.setPrimaryClip(clip);
    	
    	App.getApp().showToast(mFragment.getResources().getString(R.string.alert_link_copied));
	}

	/**
	 * The local flag is updated before persisting through EpisodeUtils, so the menu rebuilt right
	 * after already shows the new value without waiting for a reload.
	 */
	public void markPlayedUnplayed(boolean played)
	{
		mPlayed = played;
		EpisodeUtils.markPlayed(getActivity(), mEpisodeId, mPlayed, mSeriesId);
		mView.updateOptionsMenu();
	}
        
	public void pause()
	{
		PlaybackHelper.getInstance(getActivity()).pause();
	}
	
	/**
	 * Builds playback data from the fields filled on load. If the helper has no start position and
	 * a latest position is stored, playback resumes there: a stored "95" gives startAt 95.
	 */
	public void play()
	{			
		EpisodeHelper eh = new EpisodeHelper(mEpisodeTitleString, mEpisodeUrl, mLocalUrl, mEpisodeId, 
				mDetailEpisodeUri, mSeriesId, false, mChannelUri, mPlayed,
				mSeriesTitle, mSeriesImageUrl, mSeriesImageUrlBase, mSeriesImageSuffix, mStateId, mColor1, mColor2, 
				mEpisodeImageUrl, mEpisodeImageUrlBase, mEpisodeImageSuffix, mEpisodeColorsJson);
		
		if (eh.startAt == 0 && !TextUtils.isEmpty(mLatestPosition)) {
			eh.startAt = NumberUtils.intValueOf(mLatestPosition);
		}
		// play data is already set from the loaded episode details
		eh.isPlayDataSet = true;
		
		PlaybackHelper.getInstance(getActivity()).play(getActivity(), eh, "Episode detail view");						
	}
	
	/**
	 * Uses the same data and resume rule as play, but calls the PlaybackHelper overload that takes
	 * a boolean (here true) and no activity.
	 */
	public void forceStream()
	{			
		EpisodeHelper eh = new EpisodeHelper(mEpisodeTitleString, mEpisodeUrl, mLocalUrl, mEpisodeId, 
				mDetailEpisodeUri, mSeriesId, false, mChannelUri, mPlayed,
				mSeriesTitle, mSeriesImageUrl, mSeriesImageUrlBase, mSeriesImageSuffix, mStateId, mColor1, mColor2, 
				mEpisodeImageUrl, mEpisodeImageUrlBase, mEpisodeImageSuffix, mEpisodeColorsJson);
		
		if (eh.startAt == 0 && !TextUtils.isEmpty(mLatestPosition)) {
			eh.startAt = NumberUtils.intValueOf(mLatestPosition);
		}
		// play data is already set from the loaded episode details
		eh.isPlayDataSet = true;
		
		PlaybackHelper.getInstance(getActivity()).play(eh, true, "Episode detail view");						
	}
	
	public void downloadEpisodeNow()
	{
        // Only the cloud and download-error states act. Cloud adds a manual download, carrying the
        // play-later flag, and an error retries it. Every other state does nothing.
        switch (mStateId) {
        case EpisodesTable.CONSTANT_STATE_CLOUD:
            EpisodeUtils.addManualDownload(getActivity(), mEpisodeId, TAG, mSeriesId, mPlayLater);
            break;
        case EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR:
            EpisodeUtils.redownload(getActivity(), mEpisodeId);
            break;
        default:
            break;
        }
        
	}
	
	/**
	 * Composes a support message with the episode link and the stored error reason, then opens the
	 * problem report screen with it.
	 */
	public void downloadErrorContactSupport()
	{
		String requestBody = "Hi, I have a problem downloading this episode: ";
		requestBody += " https://podcasts.example/episodes/" + mEpisodeId;
		requestBody += "\n\n\n";
		requestBody += mDownloadErrorReasonText;
		getActivity().startActivity(ReportProblemActivity.newIntent(getActivity(), requestBody));
	}
	
	/**
	 * Playlist handling is posted as an event for another component to pick up, and the episode
	 * type travels with it.
	 */
	public void playlists()
	{
		EventBus.getDefault().post(new Events.ShowPlaylistsEvent(mEpisodeId, mEpisodeTitleString, mSeriesId, mEpisodeType));
	}
	
	public void addPlayLater()
	{
		EpisodeUtils.addPlayLater(getActivity(), mEpisodeId, "Episode detail view", mSeriesId);
	}
	
	public void removePlayLater()
	{
		EpisodeUtils.removePlayLater(getActivity(), mEpisodeId, "Episode detail view", mSeriesId);
	}
	
	/**
	 * The host activity's intent must carry extras, since the channel title is read from them and
	 * passed on with the series id and channel uri.
	 */
	public void openSeries()
	{
	    Intent i = SeriesDetailActivity.createIntent(getActivity(), mSeriesId, mChannelUri, getActivity().getIntent().getExtras().getString("fm.player.EXTRAS_ARG_CHANNEL_TITLE"));
	    getActivity().startActivity(i);
	}
	
	public void downloadState()
	{
        // Opens the dialog matching mStateId: stream status for cloud, queue info for queued, a
        // plain OK dialog while downloading, and the downloaded-status dialog for both downloaded
        // and pending delete, under different tags. The error state shows the error dialog, and
        // unknown states do nothing.
        switch (mStateId) {
        case EpisodesTable.CONSTANT_STATE_CLOUD:
            DialogFragmentUtils.showDialog(EpisodeStreamStatusDialogFragment.newInstance(mSeriesColor, mEpisodeId, mSeriesId), "EpisodeStreamStatusDialogFragment", getActivity());
            break;
        case EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD:
            DialogFragmentUtils.showDialog(EpisodeQueuedDialogFragment.newInstance(mEpisodeId, mSeriesId), "EpisodeQueuedDialogFragment", getActivity());
            break;
        case EpisodesTable.CONSTANT_STATE_DOWNLOADING:
            showOkDialog(R.string.episode_detail_redownload_downloading);
            break;
        case EpisodesTable.CONSTANT_STATE_DOWNLOADED:
            DialogFragmentUtils.showDialog(EpisodeDownloadedStatusDialogFragment.newInstance(mSeriesColor, mEpisodeId, mLocalFileSize, mLocalUrl, mCompressed, mOriginalSize, mCompressionValue), 
            		"EpisodeDownloadedStatusDialogFragment", getActivity());
            break;
        case EpisodesTable.CONSTANT_STATE_PENDING_DELETE:
            DialogFragmentUtils.showDialog(EpisodeDownloadedStatusDialogFragment.newInstance(mSeriesColor, mEpisodeId, mLocalFileSize, mLocalUrl, mCompressed, mOriginalSize, mCompressionValue), 
            		"EpisodeDetailDeleteDialogFragment", getActivity());
            break;
        case EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR:
        	EpisodeUtils.showErrorDialog(getActivity(), mEpisodeId, mEpisodeUrl, mDownloadErrorReasonText);
            
        default:
            break;
        }
	}
	
	public void redownload()
	{
	   EpisodeUtils.redownload(getActivity(), mEpisodeId); 
	}
	
	public void deleteEpisode()
	{
        // A single episode is deleted through the batch helper by wrapping its id in a one-element
        // list.
        ArrayList<String> episodeIdsToDelete = new ArrayList<String>();
        episodeIdsToDelete.add(mEpisodeId);
        EpisodeUtils.removeDownloadedEpisodes(getActivity(), episodeIdsToDelete);
	}
	
	public int getSeriesColor() {
		return mSeriesColor;
	}
	
	public String getEpisodeId() {
		return mEpisodeId;
	}
	
	public String getEpisodeTitle() {
		return mEpisodeTitleString;
	}
	
	public String getSeriesId() {
		return mSeriesId;
	}
	
	public String getEpisodeUrl() {
		return mEpisodeUrl;
	}
	
	public int getStateId() {
		return mStateId;
	}
	
	public String getSeriesTitle() {
		return mSeriesTitle;
	}
	
	public String getSeriesImageUrl() {
		return mSeriesImageUrl;
	}
	
	public String getEpisodeImageUrl() {
		return mEpisodeImageUrl;
	}
	
	public boolean isPlayed() {
		return mPlayed;
	}
	
	public boolean isPlayLater() {
		return mPlayLater;
	}
	
	/**
	 * Opens the bookmark dialog for a new bookmark, passing the same duration that the bookmark
	 * list is drawn with.
	 */
	public void createBookmark() {
		DialogFragmentUtils.showDialog(
				BookmarksDialogFragment.newInstance(mEpisodeId, mEpisodeTitleString, mDurationSeconds, mSeriesId, true, -1), 
				"BookmarksDialogFragment", 
				getActivity());
	}
	
	/**
	 * position indexes mBookmarks as delivered by the bookmarks loader, and the whole list goes to
	 * the dialog along with it.
	 */
	public void onEditBookmark(int position) {
		DialogFragmentUtils.showDialog(
				BookmarksDialogFragment.newInstanceDetail(mEpisodeId, mEpisodeTitleString, mDurationSeconds, mSeriesId, mBookmarks, position),
				"BookmarksDialogFragment",
				getActivity());
	}
	
	/**
	 * Requires mBookmarks to have been loaded and position to lie within it. A null list or an
	 * out-of-range position throws.
	 */
	public void onPlayBookmark(int position) {
		Segment bookmark = mBookmarks.get(position);
		PlaybackHelper.getInstance(getActivity()).playBookmark(mEpisodeId, bookmark, "EpisodeDetailBookmarks");
	}
	
	public String getLatestPosition() {
		return mLatestPosition;
	}
	
	public boolean isEpisodeLoaded()
	{
	    return mEpisodeLoaded;
	}
	
	public void startChromeCustomTab(String url)
	{
		// Any exception while launching a custom tab falls back to the in-app web screen, passing
		// the url as both arguments.
		try {
			CustomTabsHelper.launchUrlInChromeCustomTabs(getActivity(), url, mSeriesColor, mEpisodeId, true);
		} catch (Exception e) {
			Alog.e(TAG, "launchUrlInChromeCustomTabs exception", e);
			
			WebActivity.startWeb(getActivity(), url, url);
		}
	}
	
	public void setChromeCustomTabsMayLaunchUrls(ArrayList<String> urls) 
	{
		// Hands candidate urls to the custom tabs helper ahead of a possible startChromeCustomTab
		// call.
		CustomTabsHelper.setChromeTabMayLaunchUrls(getActivity(), urls);
	}

	public boolean isRemoveMenu() {
		return mRemoveMenu;
	}
	
	public boolean isDownloaded() {
		return mIsDownloaded;
	}
	
	public String getSeriesHome() {
		return mSeriesHome;
	}
	
	public String getSeriesRSSFeedURL() {
		return mSeriesRSSFeed;
	}
	
	public String getEpisodeLocalUrl() {
		return mLocalUrl;
	}
		
	public String getEpisodeHomeURL() {
		return mEpisodeHomeURL;
	}
	
	public String getEpisodeType() {
		return mEpisodeType;
	}
	
	public String getPlayerFMShareLink() {
		return mShareUrl;
	}
	
    public Uri getChannelUri() {
        return mChannelUri;
    }
	
	/**
	 * Shows a cancelable dialog with the given message and a single OK button. downloadState uses
	 * it while a download is running.
	 */
	public void showOkDialog(int resourceId)
	{
		final MaterialDialog.Builder materialDialogBuilder = new MaterialDialog.Builder(getActivity());
		materialDialogBuilder
		.content(resourceId)
		.cancelable(true);

		materialDialogBuilder.positiveText(R.string.ok);
	
	    materialDialogBuilder.show();
	}
				
	/// EVENTS
	public void onEvent(Events.DownloadProgressUpdate event) {
		
		// Only the STARTED state is handled, and only for this episode, switching the view to
		// downloading. The id comparison calls equals on mEpisodeId, so the constructor must have
		// set it.
		switch (event.state) {
			case Events.DownloadProgressUpdate.STARTED: {
				if (mEpisodeId.equals(event.episodeId) && mView != null) {
					mView.setStateDownloading();
				}					
				break;
			}						
		}
	}
	
	public void onEvent(Events.PlaybackStateEvent playbackStateEvent)
	{
		updateConrolsState(playbackStateEvent.playbackState);
	}
	
	/**
	 * If the player's current episode is another one, the controls show not playing. For this
	 * episode the view is first set to paused and then refined by player state. Preparing shows
	 * buffering and counts as playing only when the user asked to play. Playing hides buffering
	 * and redraws the duration. Not prepared, paused and finished all show not playing.
	 */
	private void updateConrolsState(PlaybackState playbackState)
	{
		if (!PlaybackService.isSameEpisode(mDetailEpisodeUri)) {
			mView.setPlayingAndPlayed(false, false);
			return;
		}
		
		mView.setStatePaused();
		
		switch (playbackState.playerState)
		{
			case PlaybackState.PLAYER_STATE_NOT_PREPARED:
			{
				mView.setPlayingAndPlayed(false, false);	
				break;
			}
			case PlaybackState.PLAYER_STATE_PREPARING:
			{
				mView.showBuffering();
				
				if (playbackState.userInputState == PlaybackState.USER_INPUT_STATE_PLAY) {
					mView.setPlayingAndPlayed(true, false);
					mView.setStatePlaying();
				} else {					
					mView.setPlayingAndPlayed(false, false);
				}
				break;
			}
			case PlaybackState.PLAYER_STATE_PAUSED:
			{
				mView.setPlayingAndPlayed(false, false);		
				mView.hideBuffering();
				break;
			}
			case PlaybackState.PLAYER_STATE_PLAYING: 
			{
				mView.setPlayingAndPlayed(true, false);
				
				mView.setStatePlaying();
				mView.setDuration(mDurationSeconds, mLatestPosition);
				mView.hideBuffering();
				break;
			}				
			case PlaybackState.PLAYER_STATE_FINISHED:
			{
				mView.setPlayingAndPlayed(false, false);			
				mView.hideBuffering();
				break;
			}			
		}
	}
	
	public void onEvent(Events.ProgressUpdateEvent event)
	{
		// Only primary progress for this episode moves the bar; secondary progress events are
		// ignored. event.episodeId must be non-null, since equals is called on it.
		if (event.episodeId.equals(mEpisodeId) && !event.secondaryProgress) {
			mView.setProgress(event.progress, mLatestPosition, mDurationSeconds);
		}
	}
}
