/*
 * Defines the message types that parts of the player pass to one another, each as a static nested
 * class of Events so that senders and receivers share one namespace. The classes hold data only.
 * Constructors copy their arguments into fields, and readers use public fields or plain getters,
 * with no checks or defaults. The exception is ProgressUpdateEvent, whose setData overloads clear
 * and refill a single instance. Many classes have no fields at all, so their type alone tells a
 * receiver what happened. Classes with a getter over a private field keep that value fixed after
 * construction, while public fields can be reassigned by any holder.
 */
package fm.player.eventsbus;

import com.anjlab.android.iab.v3.TransactionDetails;

import fm.player.notices.Notice;
import fm.player.playback.PlaybackState;

import java.util.ArrayList;

/**
 * Serves only as a container with no members of its own, so the nested types are reached as
 * Events.OnTabSelected and so on.
 */
public class Events {
	
	/**
	 * Keeps the selected position in a private field with a getter only. No range check is made,
	 * so any int, negative included, reaches the getter unchanged.
	 */
	public static class OnTabSelected {
		
		private int selectedItem;
		
		public OnTabSelected(int selectedItem) {
			this.selectedItem = selectedItem;
		}
		
		public int getSelectedItem() {
			return selectedItem;
		}
	}
	
	public static class UpdateNextEvent {

    }
	
	/**
	 * Bundles the manual-sync flag with two lists of channel id strings. The constructor stores
	 * the list references as given, so later changes to those lists by the sender show through
	 * this object, and null lists stay null.
	 */
	public static class SyncState {

        public boolean isManualSyncRunning;
        public ArrayList<String> updatedChannelsIds;
        public ArrayList<String> updatingChannelsIds;

        public SyncState(boolean isManualSyncRunning, ArrayList<String> updatedChannelsIds, ArrayList<String> updatingChannelsIds) {
            this.isManualSyncRunning = isManualSyncRunning;
            this.updatedChannelsIds = updatedChannelsIds;
            this.updatingChannelsIds = updatingChannelsIds;
        }
    }
	
	/**
	 * The explicit empty constructor does the same as the implicit default one; the class carries
	 * nothing, so its type is the whole message.
	 */
	public static class GetSyncState {
        public GetSyncState() {

        }
    }
	
	public static class UserChangedEvent {

    }
	
	public static class DisplaySettingsChanged {

    }
	
	public static class LoginPromptEvent {

	}
	
	/**
	 * Unlike the classes with public fields, the flag here is private with only a getter, so it
	 * cannot change once the event is built.
	 */
	public static class LocationNetworkSettingsChanged {

        private boolean enabled;

        public LocationNetworkSettingsChanged(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
	
	public static class OnKeyboardVisibilityChangedEvent {
		public boolean keyboardVisible;

        public OnKeyboardVisibilityChangedEvent(boolean keyboardVisible) {
            this.keyboardVisible = keyboardVisible;
        }
    }
	
	public static class ReloadSettings {

	}	
	
	/**
	 * position, channelId and channelSlug are independent public fields. Nothing here ties the
	 * position to the id or slug, so the sender has to pass values that belong together.
	 */
	public static class SubscriptionsCategoryChanged {

        public int position;
        public String channelId;
        public String channelSlug;

        public SubscriptionsCategoryChanged(int position, String channelId, String channelSlug) {
            this.position = position;
            this.channelId = channelId;
            this.channelSlug = channelSlug;
        }
    }
	
	/**
	 * Same three fields as SubscriptionsCategoryChanged, but the two classes are unrelated by
	 * inheritance, so neither can be used where the other type is expected.
	 */
	public static class PlayListChanged {

        public int position;
        public String channelId;
        public String channelSlug;

        public PlayListChanged(int position, String channelId, String channelSlug) {
            this.position = position;
            this.channelId = channelId;
            this.channelSlug = channelSlug;
        }
    }
	
	public static class SwipeToRefreshEvent {

	}

    /**
     * Holds the Notice reference exactly as passed, without a null check.
     */
    public static class DisplayInLayoutNoticeEvent {

        public Notice notice;

        public DisplayInLayoutNoticeEvent(Notice notice) {
            this.notice = notice;
        }
    }

    public static class ReloadEpisodes {
    }

	public static class ShowHideActionbarEvent {
		public boolean show;

        public ShowHideActionbarEvent(boolean show) {
            this.show = show;
        }
    }	

	public static class EpisodeOverflowMarkPlayedAction {
		public boolean played;

	    public EpisodeOverflowMarkPlayedAction(boolean played) {
	        this.played = played;
	    }
	}
	
	/**
	 * Pairs the message text with the lengthLong flag; both are public and can be reassigned after
	 * construction.
	 */
	public static class ShowSnackBar {
		public String text;
		public boolean lengthLong;

        public ShowSnackBar(String text, boolean lengthLong) {
            this.text = text;
            this.lengthLong = lengthLong;
        }
    }	
	
	public static class SearchSubscribedSeriesLoaded {
		
		private int size;
		
		public SearchSubscribedSeriesLoaded(int size) {
			this.size = size;
		}
		
		public int getSize() {
			return size;
		}
	}	
	
	public static class DiscoverSubchannelsDownloaded {
		
	}
	
	public static class ShowEpisodesCountEvent {
		
		public boolean showEpisodesCount;
		
		public ShowEpisodesCountEvent(boolean showEpisodesCount) {
			this.showEpisodesCount = showEpisodesCount;
		}		
	}
	
	public static class ShowPlayedEpisodesChanged {
		
	}
	
	public static class SortOrderChanged {
		
	}
	
	public static class SortOrderSeriesChanged {
		
	}
	
	public static class RewindForwardChanged {
		
	}
	
	public static class TrackPlayPositionSettingChanged {
		
	}
	
	/**
	 * Both values are set once in the constructor and only read through getters.
	 * SearchSeriesLoaded and SearchTopicsLoaded have the same shape but are separate types.
	 */
	public static class SearchEpisodesLoaded {
		
		private int size;
		private boolean allLoaded;
		
		public SearchEpisodesLoaded(int size, boolean allLoaded) {
			this.size = size;
			this.allLoaded = allLoaded;
		}
		
		public int getSize() {
			return size;
		}
		
		public boolean isAllLoaded() {
			return allLoaded;
		}
	}	
	
	public static class SearchSeriesLoaded {
		
		private int size;
		private boolean allLoaded;
		
		public SearchSeriesLoaded(int size, boolean allLoaded) {
			this.size = size;
			this.allLoaded = allLoaded;
		}
		
		public int getSize() {
			return size;
		}
		
		public boolean isAllLoaded() {
			return allLoaded;
		}
	}
	
	public static class SearchTopicsLoaded {
		
		private int size;
		private boolean allLoaded;
		
		public SearchTopicsLoaded(int size, boolean allLoaded) {
			this.size = size;
			this.allLoaded = allLoaded;
		}
		
		public int getSize() {
			return size;
		}
		
		public boolean isAllLoaded() {
			return allLoaded;
		}
	}	
	
	public static class CatalogueCountriesLoaded {
		
	}
	
	public static class CatalogueLanguagesLoaded {
		
	}
	
	/**
	 * The field has package access rather than private, so code in fm.player.eventsbus can change
	 * it directly, while other packages go through isEpisodesListEmpty.
	 */
	public static class CatalogueEpisodesLoaded {
		boolean isEpisodesListEmpty;

        public CatalogueEpisodesLoaded(boolean isEpisodesListEmpty) {
            this.isEpisodesListEmpty = isEpisodesListEmpty;
        }

        public boolean isEpisodesListEmpty() {
            return isEpisodesListEmpty;
        }
    }	
	
	public static class CatalogueCarouselLoadError {
		
	}
	
	public static class TakeScreenshotsFakeCategoriesLoaded {
		
	}
	
	public static class TouristUserCreationEvent {
		
		public boolean created;
		
		public TouristUserCreationEvent(boolean created) {
			this.created = created;
		}
	}
	
	public static class DeleteAllPlayLaterDownloads {
		
	}
	
	public static class DeleteAllManualDownloads {
		
	}
	
	public static class DeleteAllSubscriptionsDownloads {
		
	}
	
	public static class DeleteAllDownloads {
		
	}
	
	public static class SleepTimerChanged {
		
	}
	
	public static class DownloadSettingsChangeEvent {
		
	}

    public static class ReduceNoiseEvent {

        public boolean enable;

        public ReduceNoiseEvent(boolean enable) {
            this.enable = enable;
        }
    }

    public static class VolumeBoostEvent {

        public boolean enable;

        public VolumeBoostEvent(boolean enable) {
            this.enable = enable;
        }
    }

    public static class SilenceSkipEvent {

        public boolean enable;

        public SilenceSkipEvent(boolean enable) {
            this.enable = enable;
        }
    }

    /**
     * The float is stored as given with no bounds, so zero or negative speeds pass through
     * unchanged.
     */
    public static class ChangeSpeedEvent {

        public float speed;

        public ChangeSpeedEvent(float speed) {
            this.speed = speed;
        }
    }

    /**
     * The two constructors fill different fields. The four-argument form leaves episodesIds null,
     * and the list form leaves episodeId, episodeTitle and seriesId null. A receiver can therefore
     * tell the cases apart by testing episodesIds for null. For example, new
     * ShowPlaylistsEvent(ids, type) gives episodeId == null and episodesIds == ids; both forms set
     * episodeType.
     */
    public static class ShowPlaylistsEvent {

        public String episodeId;
        public String episodeTitle;
        public String seriesId;
        public String episodeType;
        public ArrayList<String> episodesIds;

        public ShowPlaylistsEvent(String episodeId, String episodeTitle, String seriesId, String episodeType) {
            this.episodeId = episodeId;
            this.episodeTitle = episodeTitle;
            this.seriesId = seriesId;
            this.episodeType = episodeType;
        }

        public ShowPlaylistsEvent(ArrayList<String> episodesIds, String episodeType) {
            this.episodesIds = episodesIds;
            this.episodeType = episodeType;
        }

    }
	
	public static class ShowMaintenanceEvent {

        public String text;

        public ShowMaintenanceEvent(String text) {
            this.text = text;
        }
    }
	
	public static class HideSuggestionsEvent {
		
	}

    public static class DismissUpdateSuggestionEvent {

    }
	
	/**
	 * parentCategoryTitle is set only by the four-argument constructor; the three-argument form
	 * leaves it null.
	 */
	public static class ShowSubscribeCategoriesEvent {
		
		public String seriesId;
		public String seriesTitle;
		public boolean afterSubscribe;
        public String parentCategoryTitle;
		
		public ShowSubscribeCategoriesEvent(String seriesId, String seriesTitle, boolean afterSubscribe) {
			this.seriesId = seriesId;
			this.seriesTitle = seriesTitle;
			this.afterSubscribe = afterSubscribe;
		}

        public ShowSubscribeCategoriesEvent(String seriesId, String seriesTitle, boolean afterSubscribe, String parentCategoryTitle) {
            this.seriesId = seriesId;
            this.seriesTitle = seriesTitle;
            this.afterSubscribe = afterSubscribe;
            this.parentCategoryTitle = parentCategoryTitle;
        }
	}
	
	public static class ShowClearSubscriptionsDialogEvent {
		
	}

    public static class AutomaticSubscriptionsHideClearOption {

    }
	
	/**
	 * Unlike ShowSubscribeCategoriesEvent, the only constructor here takes parentCategoryTitle,
	 * though null can still be passed in.
	 */
	public static class ShowSubscriptionChangeMessageEvent {
		
		public String seriesId;
		public boolean subscribed;
		public String seriesTitle;
        public String parentCategoryTitle;
		
		public ShowSubscriptionChangeMessageEvent(String seriesId, boolean subscribed, String seriesTitle, String parentCategoryTitle) {
			this.seriesId = seriesId;
			this.subscribed = subscribed;
			this.seriesTitle = seriesTitle;
            this.parentCategoryTitle = parentCategoryTitle;
		}
	}

    public static class SubscribtionChangeEvent {
        public String seriesId;
        public boolean subscribed;

        public SubscribtionChangeEvent(String seriesId, boolean subscribed) {
            this.seriesId = seriesId;
            this.subscribed = subscribed;
        }
    }
	
	/**
	 * The variant is stored as a plain int; this class gives it no range or meaning.
	 */
	public static class AskRateEvent {
		public int askRateVariant;
		
		public AskRateEvent(int askRateVariant) {
			this.askRateVariant = askRateVariant;
		}
	}	
	
	public static class UpgradePrompt {

        public String sourceView;

        public UpgradePrompt(String sourceView) {
            this.sourceView = sourceView;
        }
    }	
	
	public static class DownloadsShowErrorsEvent {
		
		public boolean show;

        public DownloadsShowErrorsEvent(boolean show) {
            this.show = show;
        }
    }	
	
	/**
	 * The constructor takes episodeId first and show second, the reverse of the field declaration
	 * order, so arguments must follow the constructor rather than the fields.
	 */
	public static class ShowVideo {
		
		public boolean show;
		public String episodeId;

        public ShowVideo(String episodeId, boolean show) {
            this.episodeId = episodeId;
            this.show = show;
        }
    }
	
	public static class DownloadsStatsChanged {
		
	}
	
	public static class DownloadsShowQueuedEvent {
		
		public boolean show;

        public DownloadsShowQueuedEvent(boolean show) {
            this.show = show;
        }
    }

    public static class BuildPlaylistEvent {

    }

    public static class ResetDownloadStatusProgress {
        public String episodeId;

        public ResetDownloadStatusProgress(String episodeId) {
            this.episodeId = episodeId;
        }
    }

    public static class EpisodeItemSwipingEnabled {

    }
	
	public static class OnboardingTopicSelected {

        public String channelId;

        public OnboardingTopicSelected(String channelId) {
            this.channelId = channelId;
        }
    }	
	
	public static class NavigationItemsChangedEvent {
		
	}

    public static class SubscribeToSeriesClickEvent {
        public boolean subscribe;

        public SubscribeToSeriesClickEvent(boolean subscribe) {
            this.subscribe = subscribe;
        }
    }

    /**
     * Describes one step of a download: a state code plus optional episode, series, queue and byte
     * details.
     */
    public static class DownloadProgressUpdate {

        /**
         * The five state codes run from 0 to 4 and are plain ints rather than an enum. The state
         * field therefore accepts any int, and a receiver has to compare it against these
         * constants.
         */
        public static final int STARTED = 0;
        public static final int PROGRESS = 1;
        public static final int ERROR = 2;
        public static final int FINISHED = 3;
        public static final int NO_MORE_IN_QUEUE = 4;

        public int state;
        public String episodeId;
        public String episodeTitle;
        public String seriesImageUrl;
        public String seriesImageUrlBase;
        public String seriesImageSuffix;
        public String seriesId;
        public int queued;
        /**
         * downloadeSoFarBytes and totalBytes are ints, holding at most 2,147,483,647 each.
         * progress is passed in separately and is not computed from them here.
         */
        public int downloadeSoFarBytes;
        public int totalBytes;
        public int progress;
        public String speed;
        /**
         * Sets only state and episodeId. For example, new DownloadProgressUpdate(FINISHED, id)
         * leaves every other string null and queued, the byte counts and progress at 0.
         */
        public DownloadProgressUpdate(int state, String episodeId) {
            this.state = state;
            this.episodeId = episodeId;
        }

        /**
         * Fills every field in declaration order. Three of the trailing four arguments are ints,
         * so swapping queued and progress would compile but mix the values up.
         */
        public DownloadProgressUpdate(int state, String episodeId, String episodeTitle, String seriesImageUrl, String seriesImageUrlBase, String seriesImageSuffix, String seriesId, int queued, int downloadeSoFarBytes, int totalBytes, int progress, String speed) {
            this.state = state;
            this.episodeId = episodeId;
            this.episodeTitle = episodeTitle;
            this.seriesImageUrl = seriesImageUrl;
            this.seriesImageUrlBase = seriesImageUrlBase;
            this.seriesImageSuffix = seriesImageSuffix;
            this.seriesId = seriesId;
            this.queued = queued;
            this.downloadeSoFarBytes = downloadeSoFarBytes;
            this.totalBytes = totalBytes;
            this.progress = progress;
            this.speed = speed;
        }
    }

	public static class DownloadedOnlyChangedEvent {

	}
	
	/**
	 * Pairs a series id with an int rank; no range is enforced here.
	 */
	public static class SeriesRankChanged
	{
		public String seriesId;
		public int rank;	

        public SeriesRankChanged(String seriesId, int rank) {
            this.seriesId = seriesId;
            this.rank = rank;
        }
    }	
	
	/**
	 * limit is a plain int with no bounds; SeriesDownloadsOrderChanged carries its order value the
	 * same way.
	 */
	public static class SeriesDownloadsLimitChanged {
		
		public String seriesId;
        public int limit;

        public SeriesDownloadsLimitChanged(String seriesId, int limit) {
            this.seriesId = seriesId;
            this.limit = limit;
        }
    }
	
	public static class SeriesDownloadsOrderChanged {
		
		public String seriesId;
        public int order;

        public SeriesDownloadsOrderChanged(String seriesId, int order) {
            this.seriesId = seriesId;
            this.order = order;
        }
    }

	public static class SubscribedToSeriesLoaded
	{
		public int count;

        public SubscribedToSeriesLoaded(int count) {
            this.count = count;
        }
    }

    public static class SeriesLoaded {

    }

    public static class PlusClientConnectionEvent {

        public boolean connected;

        public PlusClientConnectionEvent(boolean connected) {
            this.connected = connected;
        }
    }

    public static class FullscreenPlayerExpandedEvent {

        public boolean isExpanded;

        public FullscreenPlayerExpandedEvent(boolean isExpanded) {
            this.isExpanded = isExpanded;
        }
    }

    public static class PlaylistOrderChangedEvent {

        public boolean inProgress;

        public PlaylistOrderChangedEvent(boolean inProgress) {
            this.inProgress = inProgress;
        }
    }

    public static class PlayerFragmentVisibilityChangedEvent {

        public boolean playerVisible;

        public PlayerFragmentVisibilityChangedEvent(boolean playerVisible) {
            this.playerVisible = playerVisible;
        }
    }

    public static class PlayLaterInfoClosed {

    }

    public static class PlayLaterMigrated {

    }

    public static class ShowDownloadNowInfoWarning {

        public String episodeId;
        public String seriesId;
        public boolean isInPlayLater;

        public ShowDownloadNowInfoWarning(String episodeId, String seriesId, boolean isInPlayLater) {
            this.episodeId = episodeId;
            this.seriesId = seriesId;
            this.isInPlayLater = isInPlayLater;
        }
    }

    public static class DownloadNowExectuted {
        public String episodeId;

        public DownloadNowExectuted(String episodeId) {
            this.episodeId = episodeId;
        }
    }

    public static class GetPlaybackStateEvent {

    }

    /**
     * Carries the PlaybackState reference as given, with a long prepareTime whose unit this class
     * does not define.
     */
    public static class PlaybackStateEvent {
        public PlaybackState playbackState;
        public long prepareTime;

        public PlaybackStateEvent(PlaybackState playbackState, long prepareTime) {
            this.playbackState = playbackState;
            this.prepareTime = prepareTime;
        }
    }

    public static class ShowFullscreenSpeedEvent {

    }

    public static class ShowFullscreenSleepTimerEvent {

    }

    public static class PlaylistLoaded {

    }

    public static class OpenOverflowMenu {
        public int viewId;

        public OpenOverflowMenu(int viewId) {
            this.viewId = viewId;
        }
    }

    public static class PlayLaterIsPlayedEvent {
        public String episodeId;
        public String seriesId;

        public PlayLaterIsPlayedEvent(String episodeId, String seriesId) {
            this.episodeId = episodeId;
            this.seriesId = seriesId;
        }
    }

    /**
     * isVideoType comes second in the constructor, ahead of width and height, unlike the field
     * order. The sizes are not checked, so zero or negative values are accepted.
     */
    public static class VideoSizeChangedEvent {
        public String episodeId;
        public int width;
        public int height;
        public boolean isVideoType;

        public VideoSizeChangedEvent(String episodeId, boolean isVideoType, int width, int height) {
            this.episodeId = episodeId;
            this.isVideoType = isVideoType;
            this.width = width;
            this.height = height;
        }
    }

    public static class ShowReloginEvent {

    }

    public static class RequestProgressUpdateEvent {

    }

    /**
     * A reusable holder with only the default constructor. Both setData overloads return this, so
     * one instance can be refilled and handed on again, as in event.setData(id, 40, false).
     */
    public static class ProgressUpdateEvent {

        public String episodeId;
        public String currentTime;
        public String remainingTime;
        public int progress;
        public int currentTimeMilliSeconds;
        public int remainingMilliTimeSeconds;
        public int totalTimeInMilliSeconds;
        public boolean secondaryProgress;

        /**
         * Sets only the episode, progress and secondary flag, after the reset below. Time values
         * from an earlier call therefore never survive. For example, after the seven-argument call
         * with currentTime "1:00" and totalTimeInMilliSeconds 60000, calling this with ("e1", 40,
         * true) leaves currentTime null and totalTimeInMilliSeconds 0.
         */
        public ProgressUpdateEvent setData(String episodeId, int progress, boolean secondaryProgress) {
            // The reset of all eight fields to null, 0 or false comes before the assignments, so
            // the instance never holds a mix of old and new values; without it, fields set only by
            // the other overload would keep stale data.
            this.episodeId = null;
            this.progress = 0;
            this.secondaryProgress = false;
            this.currentTime = null;
            this.remainingTime = null;
            this.currentTimeMilliSeconds = 0;
            this.remainingMilliTimeSeconds = 0;
            this.totalTimeInMilliSeconds = 0;

            this.episodeId = episodeId;
            this.progress = progress;
            this.secondaryProgress = secondaryProgress;
            return this;
        }

        /**
         * Also clears every field before assigning, then sets the two time strings and the three
         * millisecond ints. secondaryProgress is forced to false, so this overload never reports
         * secondary progress. Nothing checks that currentTimeMilliSeconds plus
         * remainingMilliTimeSeconds equals totalTimeInMilliSeconds.
         */
        public ProgressUpdateEvent setData(String episodeId, int progress, String currentTime, String remainingTime, int currentTimeMilliSeconds, int remainingMilliTimeSeconds, int totalTimeInMilliSeconds) {
            this.episodeId = null;
            this.progress = 0;
            this.secondaryProgress = false;
            this.currentTime = null;
            this.remainingTime = null;
            this.currentTimeMilliSeconds = 0;
            this.remainingMilliTimeSeconds = 0;
            this.totalTimeInMilliSeconds = 0;

            this.episodeId = episodeId;
            this.progress = progress;
            this.secondaryProgress = false;
            this.currentTime = currentTime;
            this.remainingTime = remainingTime;
            this.currentTimeMilliSeconds = currentTimeMilliSeconds;
            this.remainingMilliTimeSeconds = remainingMilliTimeSeconds;
            this.totalTimeInMilliSeconds = totalTimeInMilliSeconds;
            return this;
        }
    }

	public static class NotificationSettingsChangedEvent {

	}

    public static class NotifyDataSetChanged {

    }

    /**
     * The count is private and fixed once built. Negative values are not rejected.
     * DownloadedCountChanged and ErrorsCountChanged follow the same pattern.
     */
    public static class QueuedCountChanged {
        private int count;

        public QueuedCountChanged(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    public static class DownloadedCountChanged {
        private int count;

        public DownloadedCountChanged(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    public static class ErrorsCountChanged {
        private int count;

        public ErrorsCountChanged(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Pairs an episode id with a path string, neither of them checked. EpisodeCompressed has the
     * same fields but is a separate type.
     */
    public static class EpisodeDownloaded {
        public String episodeId;
        public String downloadedPath;

        public EpisodeDownloaded(String episodeId, String downloadedPath) {
            this.episodeId = episodeId;
            this.downloadedPath = downloadedPath;
        }
    }

    public static class EpisodeCompressed {
        public String episodeId;
        public String downloadedPath;

        public EpisodeCompressed(String episodeId, String downloadedPath) {
            this.episodeId = episodeId;
            this.downloadedPath = downloadedPath;
        }
    }

    /**
     * Carries the episode as a JSON string; this class neither parses nor validates it.
     */
    public static class DownloadedEpisodeFailedEvent {
        public String episodeHelperJson;

        public DownloadedEpisodeFailedEvent(String episodeHelperJson){
            this.episodeHelperJson = episodeHelperJson;
        }
    }

    /**
     * Holds a success flag and the TransactionDetails object from the billing library. details is
     * stored without a null check, so it can be null whatever success says.
     */
    public static class BillingVerification {
        public boolean success;
        public TransactionDetails details;

        public BillingVerification(boolean success, TransactionDetails details) {
            this.success = success;
            this.details = details;
        }
    }

    public static class NetworkStateChangedEvent {
    }
}
