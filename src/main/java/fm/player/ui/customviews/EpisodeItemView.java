/*
 * Renders one episode as a list row and keeps it in step with playback and download events.
 * bindEpisode fills in the title, duration, age, artwork and bookmark marker from an Episode and
 * wires the click handlers. setState records whether the row is active, its played flag, download
 * state and error reason, and setStateMultiActionStyle then recolors text and icons and picks the
 * status text from those fields. While attached, the view is registered on the default EventBus
 * and reacts to playback state, play progress and download progress events for its own episode id.
 * Child views are bound in onFinishInflate, so init only prepares colors and drawables.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.channels.bookmarks.BookmarksAxisView;
import fm.player.data.common.DataUtils;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Segment;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.MemCache;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.playback.PlaybackState;
import fm.player.ui.EpisodeDetailActivity;
import fm.player.ui.adapters.EpisodesAdapter;
import fm.player.ui.drawable.PlayLaterDrawable;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.FileUtils;
import fm.player.utils.NumberUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.Typefaces;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The row's state lives in the m-prefixed fields below. Several setters only store a value, which
 * takes effect on the next setState or setStateMultiActionStyle call.
 */
public class EpisodeItemView extends RelativeLayout {

    private static final String TAG = EpisodeItemView.class.getSimpleName();

    @Bind(R.id.play_video_image_view)
    public TextView videoStatusView;

    @Bind(R.id.episode_click_container)
    public View episodeClickContainer;

    /**
     * Both are found inside the lazily inflated bookmarks container by setBoookmarks' timeline
     * branch and stay null until a timeline is first shown.
     */
    BookmarksAxisView mBookmarksAxis;
    TextView mBookmarksCount;

    @Bind(R.id.icon_series)
    public ImageViewTextPlaceholder icon;

    @Bind(R.id.title)
    public TextView title;

    @Bind(R.id.time_ago)
    public TextView timeAgo;

    @Bind(R.id.duration)
    public TextView duration;

    @Bind(R.id.duration_container)
    public View durationContainer;

    @Bind(R.id.status)
    public TextView status;

    @Bind(R.id.play_later)
    public ImageView playLater;

    @Bind(R.id.download_status)
    public TextView downloadStatus;

    @Bind(R.id.bookmarks_stub)
    LinearLayout mBookmarksStub;

    /**
     * Inflated into mBookmarksStub the first time setBookmarks shows a timeline and reused after
     * that. Null means no timeline was ever shown, so each branch that hides it checks for null
     * first.
     */
    View mBookmarksContainer;

    /**
     * mIsActive is the isActive flag last passed to setState. It gates requestProgressUpdate and
     * progress events, and it gives the playing color precedence over the played color.
     */
    private boolean mIsActive = false;
    private boolean mIsBuffering = false;
    private boolean mIsDownloading = false;
    /**
     * Set by setIsDownloads. When false, download progress and reset events are ignored, and
     * setState never switches to downloading colors.
     */
    private boolean mIsDownloads;

    @Bind(R.id.status_icon)
    public ImageView statusIcon;

    @Bind(R.id.bookmarks_indicator)
    public ImageView bookmarksIndicator;

    private Typeface mRobotoLight;
    private Typeface mRobotoLightItalic;

    /**
     * Colors are read from ActiveTheme once, in init, and never reassigned afterwards.
     */
    private int mColorTitle;
    private int mColorMetadata;
    private int mColorTitlePlaying;
    private int mColorMetadataPlaying;
    private int mColorPlayedMultiactionStyle;
    private int mColorMetadataMultiactionStyle;

    /**
     * Status icons come in three tinted sets: metadata color, played color and playing color.
     * setStateMultiActionStyle picks among them with the same active-over-played precedence it
     * uses for text.
     */
    private Drawable mBroadcastDrawable;
    private Drawable mQueuedDrawable;
    private Drawable mDownloadingDrawable;
    private Drawable mDownloadedDrawable;
    private Drawable mDownloadedManualDrawable;
    private Drawable mErrorDrawable;
    private Drawable mLocalDrawable;
    private Drawable mBookmarksDrawable;

    private Drawable mBroadcastDrawablePlayed;
    private Drawable mQueuedDrawablePlayed;
    private Drawable mDownloadingDrawablePlayed;
    private Drawable mDownloadedDrawablePlayed;
    private Drawable mDownloadedManualDrawablePlayed;
    private Drawable mErrorDrawablePlayed;
    private Drawable mLocalDrawablePlayed;
    private Drawable mBookmarksDrawablePlayed;

    private Drawable mBroadcastDrawablePlaying;
    private Drawable mQueuedDrawablePlaying;
    private Drawable mDownloadingDrawablePlaying;
    private Drawable mDownloadedDrawablePlaying;
    private Drawable mDownloadedManualDrawablePlaying;
    private Drawable mErrorDrawablePlaying;
    private Drawable mLocalDrawablePlaying;
    private Drawable mBookmarksDrawablePlaying;

    private Drawable mOverflowMenuActionButtonDrawable;
    private Drawable mOverflowMenuActionButtonDrawablePlayed;
    private Drawable mOverflowMenuActionButtonDrawablePlaying;

    private Drawable mPlayBorderDrawable;
    private Drawable mPlayDrawableBroadcast;
    private Drawable mPlayDrawableDownloaded;
    private Drawable mPauseOnlineDrawable;
    private Drawable mPlayDrawableBroadcastActiveEpisode;
    private Drawable mPlayLaterDrawable;

    /**
     * -1 means leave the layout's text size alone. init sets it to 12 (sp), and
     * initListBottomControlViews applies it to the duration, status and time-ago texts.
     */
    private int metadataFontSize = -1;

    private boolean mIsReorderingAllowed;

    @Bind(R.id.episode_item_divider_play_later)
    public View episodeItemDividerPlayLater;

    @Bind(R.id.drag_handle_id)
    public ImageView dragToReorderButton;

    @Bind(R.id.action_button_overflow_menu)
    public ImageView actionButtonOverflowMenu;

    @Bind(R.id.explicit_image_view)
    public TextView iconExplicitImageView;

    @Bind(R.id.episode_divider)
    public View episodeDivider;

    @Bind(R.id.episode_divider_full)
    public View episodeDividerFull;

    @Bind(R.id.play_pause_button)
    public PlayPauseProgressButton playPauseProgressButton;

    @Bind(R.id.error_description)
    public TextView errorDescription;

    @Bind(R.id.archived_description)
    public TextView archivedDescription;


    private String mEpisodeUrl;
    /**
     * Compared against the EpisodesTable.CONSTANT_STATE_* values to choose the status branch in
     * setStateMultiActionStyle and the download handling in setState.
     */
    private int mStateId;
    /**
     * Only consulted in the download-error state: 1006, 1 and 2 each pick a fixed message, and any
     * other value falls back to mErrorReasonText.
     */
    private int mErrorReason;
    private boolean mIsPlayed = false;
    private String mErrorReasonText;
    private String mPath;
    private boolean mIsVideo;
    private int inactiveEpisodeBackgroundColor;
    private boolean mIsInDownloadsInfoView;
    private String mEpisodeId;
    private boolean mIsEpisodeDownloadedManual;
    /**
     * -1 marks the size as unknown. Only a positive value replaces the downloaded label with a
     * size, and only in downloads mode.
     */
    private long mDownloadedEpisodeSizeBytes = -1;

    public EpisodeItemView(Context context) {
        super(context);
        init();
    }

    public EpisodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EpisodeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Reads theme colors and prepares every tinted drawable once per view. It does not touch the
     * bound child views, which are still null here because binding happens later in
     * onFinishInflate.
     */
    private void init() {
        initCustomFonts();
        mColorTitle = ActiveTheme.getBodyText1Color(getContext());
        mColorMetadata = ActiveTheme.getBodyText2Color(getContext());
        mColorTitlePlaying = ActiveTheme.getPlayingEpisodeColor(getContext());

        mColorMetadataMultiactionStyle = ActiveTheme.getBodyText2Color(getContext());
        metadataFontSize = 12;

        mColorMetadataPlaying = ActiveTheme.getPlayingEpisodeColor(getContext());
        inactiveEpisodeBackgroundColor = ActiveTheme.getCardColor(getContext());

        mColorPlayedMultiactionStyle = ActiveTheme.getBodyText3Color(getContext());

        mOverflowMenuActionButtonDrawable = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_action_overflow_multiaction_big_play_button_v4), mColorMetadataMultiactionStyle);
        mBroadcastDrawable = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_broadcast), mColorMetadataMultiactionStyle);
        mQueuedDrawable = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_queued), mColorMetadataMultiactionStyle);
        mDownloadingDrawable = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_downloading_multi_action_style), mColorMetadataMultiactionStyle);
        mDownloadedDrawable = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_downloaded_multi_action_style), mColorMetadataMultiactionStyle);
        mDownloadedManualDrawable = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_downloaded_manual), mColorMetadataMultiactionStyle);
        mErrorDrawable = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_error), mColorMetadataMultiactionStyle);
        mLocalDrawable = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_local_multi_action_style), mColorMetadataMultiactionStyle);
        mBookmarksDrawable = ImageUtils.getColoredVectorDrawable(getContext(), R.drawable.ic_bookmark_border_white_episode_item, mColorMetadataMultiactionStyle);


        mOverflowMenuActionButtonDrawablePlayed = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_action_overflow_multiaction_big_play_button_v4), mColorPlayedMultiactionStyle);
        mBroadcastDrawablePlayed = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_broadcast), mColorPlayedMultiactionStyle);
        mQueuedDrawablePlayed = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_queued), mColorPlayedMultiactionStyle);
        mDownloadingDrawablePlayed = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_downloading_multi_action_style), mColorPlayedMultiactionStyle);
        mDownloadedDrawablePlayed = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_downloaded_multi_action_style), mColorPlayedMultiactionStyle);
        mDownloadedManualDrawablePlayed = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_downloaded_manual), mColorPlayedMultiactionStyle);
        mErrorDrawablePlayed = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_error), mColorPlayedMultiactionStyle);
        mLocalDrawablePlayed = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_local_multi_action_style), mColorPlayedMultiactionStyle);
        mBookmarksDrawablePlayed = ImageUtils.getColoredVectorDrawable(getContext(), R.drawable.ic_bookmark_border_white_episode_item, mColorPlayedMultiactionStyle);


        // For every theme other than 3 and 2, the played icons are faded to alpha 62 out of 255
        // (about 24% opacity). In those two themes, played icons keep full opacity and differ from
        // the others only by tint.
        int theme = Settings.getInstance(getContext()).display().getTheme();
        if (theme != 3 && theme != 2) {
            mOverflowMenuActionButtonDrawablePlayed.setAlpha(62);
            mBroadcastDrawablePlayed.setAlpha(62);
            mQueuedDrawablePlayed.setAlpha(62);
            mDownloadingDrawablePlayed.setAlpha(62);
            mDownloadedDrawablePlayed.setAlpha(62);
            mDownloadedManualDrawablePlayed.setAlpha(62);
            mErrorDrawablePlayed.setAlpha(62);
            mLocalDrawablePlayed.setAlpha(62);
            mBookmarksDrawablePlayed.setAlpha(62);
        }

        mOverflowMenuActionButtonDrawablePlaying = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_action_overflow_multiaction_big_play_button_v4), mColorMetadataPlaying);
        mBroadcastDrawablePlaying = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_broadcast), mColorMetadataPlaying);
        mQueuedDrawablePlaying = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_queued), mColorMetadataPlaying);
        mDownloadingDrawablePlaying = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_downloading_multi_action_style), mColorMetadataPlaying);
        mDownloadedDrawablePlaying = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_downloaded_multi_action_style), mColorMetadataPlaying);
        mDownloadedManualDrawablePlaying = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_downloaded_manual), mColorMetadataPlaying);
        mErrorDrawablePlaying = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_error), mColorMetadataPlaying);
        mLocalDrawablePlaying = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_metadata_local_multi_action_style), mColorMetadataPlaying);
        mBookmarksDrawablePlaying = ImageUtils.getColoredVectorDrawable(getContext(), R.drawable.ic_bookmark_border_white_episode_item, mColorMetadataPlaying);




        // Accent color used for the active-episode play stroke, the downloaded play icon and the
        // pause icon.
        int playGrey = ActiveTheme.getAccentColor(getContext());

        // Each broadcast play icon has two layers: a play shape filled with the card color, under
        // a stroked outline. Layer 0 is the same drawable instance in both LayerDrawables built
        // below; only layer 1 differs.
        Drawable[] layers = new Drawable[2];
        layers[0] = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_play_white), inactiveEpisodeBackgroundColor);

        int colorBroadcastStroke;

        // Theme 7 takes the stroke color from the theme's body text 2 color; every other theme
        // uses a fixed gray color resource.
        if (Settings.getInstance(getContext()).display().getTheme() == 7) {
            colorBroadcastStroke = ActiveTheme.getBodyText2Color(getContext());
        } else {
            colorBroadcastStroke = getResources().getColor(R.color.gray_play_button_broadcast);
        }
        layers[1] = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_play_white_stroke), colorBroadcastStroke);

        mPlayDrawableBroadcast = new LayerDrawable(layers);

        // layers[1] is replaced only after mPlayDrawableBroadcast has been built from the array.
        // As a result, the inactive variant gets the gray stroke and the active variant gets the
        // accent stroke.
        layers[1] = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_play_white_stroke), playGrey);
        mPlayDrawableBroadcastActiveEpisode = new LayerDrawable(layers);
        mPlayDrawableDownloaded = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_play_white), playGrey);
        mPauseOnlineDrawable = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_pause_white), playGrey);

        // Card-colored play shape, handed to the button as its border drawable on every restyle.
        mPlayBorderDrawable = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_play_white), ActiveTheme.getCardColor(getContext()));
        mPlayLaterDrawable = PlayLaterDrawable.createDrawable(getResources(), ActiveTheme.getAccentColor(getContext()));
    }


    /**
     * Loads the two Roboto faces used by the status text: light for normal states and light italic
     * for the thinking state.
     */
    private void initCustomFonts() {

        // ROBOTO LIGHT
        mRobotoLight = Typefaces.get(getContext(), "fonts/Roboto-Light.ttf");

        // ROBOTO LIGHT ITALIC
        mRobotoLightItalic = Typefaces.get(getContext(), "fonts/Roboto-LightItalic.ttf");
    }


    /**
     * Applies the default overflow icon, plus the metadata size and color, to the three metadata
     * texts. It runs from onFinishInflate once the fields are bound; setStateMultiActionStyle
     * later overwrites these colors per state.
     */
    private void initListBottomControlViews() {
        actionButtonOverflowMenu.setImageDrawable(mOverflowMenuActionButtonDrawable);
        if (metadataFontSize != -1) {
            duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, metadataFontSize);
        }
        duration.setTextColor(mColorMetadataMultiactionStyle);


        if (metadataFontSize != -1) {
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, metadataFontSize);
        }
        status.setTextColor(mColorMetadataMultiactionStyle);


        if (metadataFontSize != -1) {
            timeAgo.setTextSize(TypedValue.COMPLEX_UNIT_SP, metadataFontSize);
        }
        timeAgo.setTextColor(mColorMetadataMultiactionStyle);


    }

    /**
     * Posts a RequestProgressUpdateEvent only when this row is active, so inactive rows never ask
     * for progress. Progress events that come back are applied in onEvent(ProgressUpdateEvent).
     */
    private void requestProgressUpdate() {
        if (mIsActive) {
            EventBus.getDefault().post(new Events.RequestProgressUpdateEvent());
        }
    }

    /**
     * Tracks registration so that repeated attach or detach calls neither register the view twice
     * nor unregister a view that was never registered.
     */
    boolean eventBusRegistered;

    /**
     * Registers for events on attach and requests progress immediately, so an active row that is
     * reattached asks for its current progress at once.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!eventBusRegistered) {
            eventBusRegistered = true;
            EventBus.getDefault().register(this);
        }

        requestProgressUpdate();
    }

    /**
     * Unregistering before calling super stops a detached row from receiving further events and
     * removes EventBus's reference to the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        //unregister to eventbus
        if (eventBusRegistered) {
            eventBusRegistered = false;
            EventBus.getDefault().unregister(this);
        }

        super.onDetachedFromWindow();
    }

    /**
     * ButterKnife.bind must run first, because initListBottomControlViews, the background call and
     * every later setter use the bound fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this, this);
        initListBottomControlViews();
        setBackgroundColor(ActiveTheme.getCardColor(getContext()));
    }

    /**
     * EventBus delivers events to public methods named onEvent, matched by parameter type. This
     * handler acts only in downloads mode, and only on the row whose id matches and whose state is
     * downloading. STARTED resets the ring and label, PROGRESS updates text and ring, FINISHED
     * fills the ring to 100, ERROR changes nothing here, and NO_MORE_IN_QUEUE restores the
     * duration area and hides the download label.
     */
    public void onEvent(Events.DownloadProgressUpdate event) {
        // state 2 means the episode is downloading
        if (mIsDownloads && mEpisodeId != null && mEpisodeId.equals(event.episodeId) && mStateId == EpisodesTable.CONSTANT_STATE_DOWNLOADING) {
            // Colors and the downloading flag are reapplied on every matching event, before the
            // per-state changes below.
            setDownloadingColors();
            setIsDownloading(true);
            switch (event.state) {
                case Events.DownloadProgressUpdate.STARTED:
                    playPauseProgressButton.setProgress(0);
                    downloadStatus.setText(R.string.download_status_init_value);
                    durationContainer.setVisibility(GONE);
                    break;
                case Events.DownloadProgressUpdate.PROGRESS:
                    updateProgress(event.downloadeSoFarBytes, event.totalBytes, event.progress, event.speed);
                    break;
                case Events.DownloadProgressUpdate.ERROR:
                    break;
                case Events.DownloadProgressUpdate.FINISHED:
                    playPauseProgressButton.setProgress(100);
                    break;
                case Events.DownloadProgressUpdate.NO_MORE_IN_QUEUE:
                    durationContainer.setVisibility(VISIBLE);
                    downloadStatus.setVisibility(GONE);
                    break;
            }
        }
    }

    /**
     * Shows the downloaded amount in whole units of 1024 × 1024 bytes, over the formatted total
     * with all whitespace stripped, and appends the speed to the status text. With a total of 0 or
     * less, nothing on screen changes. Example: 5,767,168 bytes so far gives 5,767,168 / 1,048,576
     * = 5 by integer division, so the label reads 5/ followed by the total.
     */
    private void updateProgress(int bytesDownloadedSoFar, int bytesTotalSize, int progressInt, String speed) {

        Alog.v("Progress", "Progress: " + progressInt + " bytesDownloadedSoFar: " + bytesDownloadedSoFar + " bytesTotalSize: " + bytesTotalSize);
        String progress;
        String totalSize = FileUtils.humanReadableByteCountNoDecimalPoint(bytesTotalSize);
        if (bytesTotalSize > 0) {
            int downloadedPart = bytesDownloadedSoFar / (1024 * 1024);
            progress = downloadedPart + "/" + totalSize;

            playPauseProgressButton.setProgress(progressInt);
            downloadStatus.setText(progress.replaceAll("\\s",""));
            status.setText(getContext().getResources().getString(R.string.concise_episode_downloading) + " (" + speed + ")");
        }
    }

    /**
     * In downloads mode, resets this row's download label. The overflow menu's onDownload posts
     * this event, so the row that started a download also resets itself.
     */
    public void onEvent(Events.ResetDownloadStatusProgress event) {
        if (mIsDownloads && mEpisodeId != null && mEpisodeId.equals(event.episodeId)) {
            downloadStatus.setText(R.string.download_status_init_value);
        }
    }

    /**
     * Secondary progress events are ignored, and only the active row moves its ring, so a progress
     * value never lands on another episode's row.
     */
    public void onEvent(Events.ProgressUpdateEvent event) {
        if (mIsActive && !event.secondaryProgress) {
            playPauseProgressButton.setProgress(event.progress);
        }
    }

    /**
     * For the event's own episode, each player state leads to a setState call with the row active,
     * except NOT_PREPARED, which marks it inactive. canShowPlayingState decides whether the button
     * shows as playing. For any other episode, a row that is still active or buffering returns to
     * inactive, so it loses its highlight once playback moves elsewhere.
     */
    public void onEvent(Events.PlaybackStateEvent event) {

        if (mEpisodeId != null && event.playbackState.episodeHelper != null && mEpisodeId.equals(event.playbackState.episodeHelper.getEpisodeId())) {

            boolean canShowPlayingState = (mEpisodeId != null && mEpisodeId.equals(PlaybackService.getPlayingEpisodeId()) && PlaybackService.canShowPlayingStateButton());
            switch (event.playbackState.playerState) {
                case PlaybackState.PLAYER_STATE_NOT_PREPARED: {
                    setState(false, canShowPlayingState, mIsPlayed, mStateId, mErrorReason);
                    break;
                }
                case PlaybackState.PLAYER_STATE_PREPARING: {
                    // setState recomputes buffering from PlaybackService.isPreparing, so the final
                    // flag follows the service rather than this line.
                    setIsBuffering(true);
                    setState(true, canShowPlayingState, mIsPlayed, mStateId, mErrorReason);
                    break;
                }
                case PlaybackState.PLAYER_STATE_PLAYING: {
                    setState(true, canShowPlayingState, mIsPlayed, mStateId, mErrorReason);
                    break;
                }
                case PlaybackState.PLAYER_STATE_PAUSED:
                case PlaybackState.PLAYER_STATE_FINISHED: {
                    setIsBuffering(false);
                    setState(true, canShowPlayingState, mIsPlayed, mStateId, mErrorReason);
                    break;
                }
            }
        } else if (mIsActive || mIsBuffering) {
            setIsBuffering(false);
            setState(false, false, mIsPlayed, mStateId, mErrorReason);
        }
    }

    /**
     * Trims surrounding whitespace before display; title must not be null.
     */
    public void setTitle(String title) {
        title = title.trim();
        this.title.setText(title);
    }


    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /**
     * GONE removes the play-later icon from the layout when the episode is not in the list. The
     * drawable is assigned only when the icon is shown.
     */
    public void setInPlayLater(boolean isInPlayLater) {
        playLater.setVisibility(isInPlayLater ? View.VISIBLE : View.GONE);
        if (isInPlayLater) {
            playLater.setImageDrawable(mPlayLaterDrawable);
        }
    }

    /**
     * Treats the text as seconds and formats it through DateTimeUtils; an empty or null value
     * shows the mdash string resource instead. Unlike setDurationText, which hides the view when
     * the text is empty, this method always leaves the view visible.
     */
    public void setDuration(String duration) {

        this.duration.setVisibility(VISIBLE);
        String formatedDur = "";
        if (!TextUtils.isEmpty(duration)) {
            formatedDur = DateTimeUtils.secondsToDurationText(getContext(), duration, true);
        } else {
            formatedDur = getResources().getString(R.string.mdash);
        }

        this.duration.setText(formatedDur);
    }

    /**
     * Overwrites the background, id, bookmarks, texts, state, progress and play-later marker for a
     * new episode. Every listener is replaced with one that captures this episode. The episode's
     * series must not be null, since its title, colors and image fields are read.
     */
    public void bindEpisode(final Episode episode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
        mEpisodeId = episode.id;
        mIsVideo = DataUtils.isVideoMediaType(episode);

        // The bookmark count comes from MemCache. setBookmarks(int) never shows the timeline, only
        // the indicator.
        int count = MemCache.getBookmarksCount(getContext(), mEpisodeId);
        setBookmarks(count);

        actionButtonOverflowMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openEpisodeItemOverflowMenu(getContext(), episode);
            }
        });

        setTitle(episode.title);

        setDurationText(episode.durationText);

        // isPlaying only compares ids. canShowPlayingState also requires the service to allow the
        // playing-state button, and setState uses both flags. mIsVideo was already set above, so
        // the restyle inside setState sees it.
        boolean isPlaying = episode.id != null && episode.id.equals(PlaybackService.getPlayingEpisodeId());
        boolean canShowPlayingState = episode.id != null && episode.id.equals(PlaybackService.getPlayingEpisodeId()) && PlaybackService.canShowPlayingStateButton();
        timeAgo.setText(episode.timeAgoText);
        setState(isPlaying, canShowPlayingState, episode.played, episode.stateId, episode.errorReason);
        playPauseProgressButton.setProgress(episode.playProgress);
        setInPlayLater(episode.playLater);

        icon.setPlaceholderText(episode.series.title, episode.series.color1(), episode.series.color2());
        ImageFetcher.getInstance(getContext()).loadImage(episode.series.id, episode.series.imageURL(), episode.series.imageUrlBase(), episode.series.imageUrlSuffix(), icon);

        // The button's own playing flag, set through setState, decides between pause and play.
        // play passes a fixed source label.
        playPauseProgressButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playPauseProgressButton.isPlaying()) {
                    PlaybackHelper.getInstance(getContext()).pause();
                } else {
                    PlaybackHelper.getInstance(getContext()).play(EpisodeHelper.getEpisodeHelper(episode), "Catalogue episodes view");
                }


            }
        });

        // A long press toggles play later and changes episode.playLater in place, so later long
        // presses and the overflow menu see the new value. Returning true consumes the press, so
        // no click follows.
        playPauseProgressButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (episode.playLater) {
                    //remove from play later
                    episode.playLater = false;
                    EpisodeUtils.removePlayLater(getContext(), episode.id, "Play button long hold", episode.series.id);
                    setInPlayLater(false);
                } else {
                    //add to play later
                    episode.playLater = true;
                    EpisodeUtils.addPlayLater(getContext(), episode, "Play button long hold", episode.series.id);
                    setInPlayLater(true);
                }

                return true;
            }
        });

        // The episode is written to the database and posted as a sticky event before the detail
        // screen starts, so a subscriber registering there can still receive it. The series icon
        // view is passed to startActivityTransition.
        episodeClickContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EpisodeUtils.insertEpisodeInDB(getContext(), episode);
                EventBus.getDefault().postSticky(episode);
                Intent episodeIntent = EpisodeDetailActivity.createIntent(getContext(), ApiContract.Episodes.getEpisodeUri(episode.id), true);
                EpisodeDetailActivity.startActivityTransition(getContext(), episodeIntent, icon, episode.id);
            }
        });
    }

    /**
     * Opens the episode menu for this view and handles two callbacks locally. onDownload sets the
     * state to downloading when online, or queued otherwise, then restyles and posts a progress
     * reset. onDeleteCancelDownload returns the row to the cloud state. The mark-played and
     * play-later callbacks change nothing here. Duration and published time are parsed to ints by
     * NumberUtils.
     */
    public void openEpisodeItemOverflowMenu(Context context, final Episode episode) {
        EpisodeUtils.showEpisodeOverflowMenuMultiactionStyle2(context, this, episode.id, episode.title, episode.share, episode.played, episode.playLater, episode.series.id, episode.series.title, episode.series.isSubscribed, episode.stateId, episode, new EpisodesAdapter.EpisodeActions() {

            @Override
            public void onDownload(String id) {
                // downloading when online, otherwise queued for download
                mStateId = DeviceAndNetworkUtils.isOnline(getContext()) ? EpisodesTable.CONSTANT_STATE_DOWNLOADING : EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD;
                setStateMultiActionStyle();
                EventBus.getDefault().post(new Events.ResetDownloadStatusProgress(id));

            }

            @Override
            public void onMarkAsPlayed(String id, boolean played, int stateId) {
            }

            @Override
            public void onDeleteCancelDownload(String id) {
                mStateId = EpisodesTable.CONSTANT_STATE_CLOUD;
                setStateMultiActionStyle();
            }

            @Override
            public void onPlayLater(String id, boolean added, int stateId) {
            }
        }, NumberUtils.parseInt(episode.duration), NumberUtils.parseInt(episode.publishedAt), false, episode.channelId);
    }

    /**
     * Order matters: the played flag, state id and error reason are stored before
     * setStateMultiActionStyle reads them, and the progress request comes last so it sees the
     * final mIsActive. The button shows as playing only when isActive and enteredEpisodesActivity
     * are both true, and it is marked paused whenever enteredEpisodesActivity is false. Example:
     * an active row that may not show playing gets setPlayingAndPlayed(false, ...) and
     * setIsPaused(true).
     */
    public void setState(boolean isActive, boolean enteredEpisodesActivity, boolean played, int stateId, int errorReason) {
        mIsActive = isActive;

        playPauseProgressButton.setPlayingAndPlayed(isActive && enteredEpisodesActivity, played, false);
        playPauseProgressButton.setIsPaused(!enteredEpisodesActivity);
        setPlayed(played);
        mStateId = stateId;
        mErrorReason = errorReason;

        // Buffering follows the service: it is true only while the service is preparing this row's
        // episode.
        if (PlaybackService.isPreparing() && PlaybackService.getPlayingEpisodeId().equals(mEpisodeId)) {
            setIsBuffering(true);
        } else {
            setIsBuffering(false);
        }

        // In downloads mode, a row in the downloading state gets download colors and a disabled,
        // unfocusable button; any other state re-enables the button. Outside downloads mode, the
        // default colors always apply.
        if (mIsDownloads) {
            if (mStateId != EpisodesTable.CONSTANT_STATE_DOWNLOADING) {
                setDefaultColors();
                setIsDownloading(false);
                playPauseProgressButton.setClickable(true);
                playPauseProgressButton.setFocusable(true);
                playPauseProgressButton.setEnabled(true);
            } else {
                setDownloadingColors();
                setIsDownloading(true);
                playPauseProgressButton.setClickable(false);
                playPauseProgressButton.setFocusable(false);
                playPauseProgressButton.setEnabled(false);
            }
        } else {
            setDefaultColors();
        }

        setStateMultiActionStyle();
        requestProgressUpdate();
    }

    public boolean getIsDownloading() {
        return mIsDownloading;
    }

    /**
     * Swaps the duration area and download label only when the label is currently visible.
     * Starting a download hides the duration; finishing shows it again and hides the label. If the
     * label is already hidden, visibilities stay as they are.
     */
    public void setIsDownloading(boolean mIsDownloading) {
        this.mIsDownloading = mIsDownloading;

        playPauseProgressButton.setIsDownloading(mIsDownloading);

        if (downloadStatus.getVisibility() == VISIBLE) {
            durationContainer.setVisibility(mIsDownloading ? GONE : VISIBLE);

            if (!mIsDownloading) {
                downloadStatus.setVisibility(GONE);
            }
        }
        requestProgressUpdate();
    }

    /**
     * Themes 7 and 3 only recolor the label text, the button fill and the percentage text, and
     * leave visibilities alone. Every other theme sets the download ring colors and also swaps the
     * duration area for a visible download label.
     */
    public void setDownloadingColors() {
        int theme = Settings.getInstance(getContext()).display().getTheme();
        if (theme == 7 || theme == 3) {
            downloadStatus.setTextColor(ActiveTheme.getBodyText1Color(getContext()));
            playPauseProgressButton.setCircleFillColor(ActiveTheme.getCardColor(getContext()));
            playPauseProgressButton.setPercentageTextColor(ActiveTheme.getBodyText1Color(getContext()));
        } else {
            playPauseProgressButton.setProgressColor(getResources().getColor(R.color.downloads_info_downloaded_part));
            playPauseProgressButton.setRemainingProgressColor(ActiveTheme.getCardColor(getContext()));
            playPauseProgressButton.setCircleFillColor(ActiveTheme.getCardColor(getContext()));
            playPauseProgressButton.setCircleRingColor(getResources().getColor(R.color.downloads_info_downloaded_episodes));

            durationContainer.setVisibility(GONE);
            downloadStatus.setVisibility(VISIBLE);
            downloadStatus.setTextColor(getResources().getColor(R.color.downloading_progress));
        }
    }

    /**
     * All themes use the card color for the fill and remaining progress. Theme 7 takes the
     * progress and ring colors from ActiveTheme; other themes take them from the
     * themedPlayProgressColor and themedPlayRingColor attributes.
     */
    private void setDefaultColors() {
        playPauseProgressButton.setRemainingProgressColor(ActiveTheme.getCardColor(getContext()));
        playPauseProgressButton.setCircleFillColor(ActiveTheme.getCardColor(getContext()));

        if (Settings.getInstance(getContext()).display().getTheme() == 7) {
            playPauseProgressButton.setProgressColor(ActiveTheme.getPlayButtonProgressColor(getContext()));
            playPauseProgressButton.setCircleRingColor(ActiveTheme.getPlayButtonStrokeColor(getContext()));
        } else {
            playPauseProgressButton.setProgressColor(UiUtils.attributeToColor(getContext(), R.attr.themedPlayProgressColor));
            playPauseProgressButton.setCircleRingColor(UiUtils.attributeToColor(getContext(), R.attr.themedPlayRingColor));
        }
    }

    /**
     * Pushes the flag to the button and, for the active row, requests a progress update.
     */
    public void setIsBuffering(boolean isBuffering) {
        mIsBuffering = isBuffering;
        playPauseProgressButton.setIsBuffering(mIsBuffering);
        requestProgressUpdate();
    }

    /**
     * Restyles from stored fields only, so it can be called after any single field changes. Every
     * color follows one precedence: active first, then played, then the default. Example: a played
     * episode that is also active gets the playing color, not the played one.
     */
    private void setStateMultiActionStyle() {

        title.setTextColor(mIsActive ?
                mColorTitlePlaying :
                mIsPlayed ? mColorPlayedMultiactionStyle : mColorTitle);

        timeAgo.setTextColor(mIsActive ?
                mColorMetadataPlaying :
                mIsPlayed ? mColorPlayedMultiactionStyle : mColorMetadataMultiactionStyle);

        duration.setTextColor(mIsActive ?
                mColorMetadataPlaying :
                mIsPlayed ? mColorPlayedMultiactionStyle : mColorMetadataMultiactionStyle);

        status.setTextColor(mIsActive ?
                mColorMetadataPlaying :
                mIsPlayed ? mColorPlayedMultiactionStyle : mColorMetadataMultiactionStyle);

        videoStatusView.setTextColor(mIsActive ?
                mColorMetadataPlaying :
                mIsPlayed ? mColorPlayedMultiactionStyle : mColorMetadataMultiactionStyle);

        // INVISIBLE rather than GONE, so the video label keeps its space in the layout on
        // non-video rows.
        videoStatusView.setVisibility(mIsVideo ? VISIBLE : INVISIBLE);

        bookmarksIndicator.setImageDrawable(mIsActive ? mBookmarksDrawablePlaying : mIsPlayed ? mBookmarksDrawablePlayed : mBookmarksDrawable);

        actionButtonOverflowMenu.setImageDrawable(mIsActive ?
                mOverflowMenuActionButtonDrawablePlaying :
                (mIsPlayed ? mOverflowMenuActionButtonDrawablePlayed : mOverflowMenuActionButtonDrawable));

        // The broadcast play drawable is set on every call, and the downloaded and local-file
        // branches below replace it. As a result, a row that changes state never keeps its
        // previous play icon.
        playPauseProgressButton.setPlayPauseDrawable(mIsActive ? mPlayDrawableBroadcastActiveEpisode : mPlayDrawableBroadcast, mPauseOnlineDrawable);
        playPauseProgressButton.setPlayBorderDrawable(mPlayBorderDrawable);
        errorDescription.setVisibility(GONE);

        // The status icon is made visible again only when the status text is visible. The thinking
        // branch hides it, and this line restores it for later states.
        if (status.getVisibility() == VISIBLE) {
            statusIcon.setVisibility(VISIBLE);
        }

        // The typeface is reset to light before the switch because the thinking branch changes it
        // to italic. Without this reset, a row would stay italic after leaving that state.
        status.setTypeface(mRobotoLight);
        switch (mStateId) {
            case EpisodesTable.CONSTANT_STATE_CLOUD:
                statusIcon.setImageDrawable(mIsActive ?
                        mBroadcastDrawablePlaying :
                        (mIsPlayed ? mBroadcastDrawablePlayed : mBroadcastDrawable));

                status.setText(R.string.concise_episode_broadcast);
                break;
            case EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD:
                statusIcon.setImageDrawable(mIsActive ?
                        mQueuedDrawablePlaying :
                        (mIsPlayed ? mQueuedDrawablePlayed : mQueuedDrawable));
                status.setText(R.string.concise_episode_queued_download);
                break;
            case EpisodesTable.CONSTANT_STATE_DOWNLOADING:
                statusIcon.setImageDrawable(mIsActive ?
                        mDownloadingDrawablePlaying :
                        (mIsPlayed ? mDownloadingDrawablePlayed : mDownloadingDrawable));
                status.setText(R.string.concise_episode_downloading);
                break;
            // Downloaded rows use the filled play icon. The status text shows the downloaded size
            // only in downloads mode with a known positive size; otherwise it shows the generic
            // downloaded label.
            case EpisodesTable.CONSTANT_STATE_DOWNLOADED:
                playPauseProgressButton.setPlayPauseDrawable(mPlayDrawableDownloaded, mPauseOnlineDrawable);
                if (mIsEpisodeDownloadedManual) {
                    statusIcon.setImageDrawable(mIsActive ?
                            mDownloadedManualDrawablePlaying :
                            (mIsPlayed ? mDownloadedManualDrawablePlayed : mDownloadedManualDrawable));
                } else {
                    statusIcon.setImageDrawable(mIsActive ?
                            mDownloadedDrawablePlaying :
                            (mIsPlayed ? mDownloadedDrawablePlayed : mDownloadedDrawable));
                }

                if (mIsDownloads && mDownloadedEpisodeSizeBytes > 0) {
                    String downloadedSize = FileUtils.humanReadableByteCountNoDecimalPointNoSpace(mDownloadedEpisodeSizeBytes);
                    status.setText(downloadedSize);
                } else {
                    status.setText(R.string.concise_episode_downloaded);
                }

                break;
            // A pending delete still looks downloaded, with the manual or automatic icon, but its
            // play icon stays the broadcast one.
            case EpisodesTable.CONSTANT_STATE_PENDING_DELETE:
                if (mIsEpisodeDownloadedManual) {
                    statusIcon.setImageDrawable(mIsActive ?
                            mDownloadedManualDrawablePlaying :
                            (mIsPlayed ? mDownloadedManualDrawablePlayed : mDownloadedManualDrawable));
                } else {
                    statusIcon.setImageDrawable(mIsActive ?
                            mDownloadedDrawablePlaying :
                            (mIsPlayed ? mDownloadedDrawablePlayed : mDownloadedDrawable));
                }
                status.setText(R.string.concise_episode_downloaded);
                break;
            // An error reason of 1006, 1 or 2 picks a fixed message. Any other value shows
            // mErrorReasonText and hides the description when that text is null or empty.
            case EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR:
                statusIcon.setImageDrawable(mIsActive ?
                        mErrorDrawablePlaying :
                        (mIsPlayed ? mErrorDrawablePlayed : mErrorDrawable));

                status.setText(R.string.concise_episode_download_error);
                errorDescription.setVisibility(VISIBLE);

                if(mErrorReason == 1006){
                    errorDescription.setText(R.string.download_error_insufficient_space);
                }else if(mErrorReason == 1){
                    errorDescription.setText(R.string.download_error_file_doesnt_exists);
                }else if(mErrorReason == 2){
                    errorDescription.setText(R.string.episode_detail_error_unsupported_file);
                }else{
                    errorDescription.setText(mErrorReasonText);
                    if(TextUtils.isEmpty(mErrorReasonText)){
                        errorDescription.setVisibility(GONE);
                    }
                }
                break;
            case EpisodesTable.CONSTANT_STATE_LOCAL_FILE:
                playPauseProgressButton.setPlayPauseDrawable(mPlayDrawableDownloaded, mPauseOnlineDrawable);
                statusIcon.setImageDrawable(mIsActive ?
                        mLocalDrawablePlaying :
                        (mIsPlayed ? mLocalDrawablePlayed : mLocalDrawable));
                status.setText(R.string.episode_status_local_file);
                break;
            // The thinking state has no icon and shows its text in italics.
            case EpisodesTable.CONSTANT_STATE_THINKING:
                statusIcon.setVisibility(INVISIBLE);
                status.setText(R.string.episode_item_status_thinking);
                status.setTypeface(mRobotoLightItalic);
                break;
            // Unknown states leave the icon and text from the previous call untouched.
            default:
                break;
        }
    }

    /**
     * Shows preformatted duration text as given, or removes the view from the layout when the text
     * is null or empty.
     */
    private void setDurationText(String text) {
        if (!TextUtils.isEmpty(text)) {
            duration.setText(text);
            duration.setVisibility(VISIBLE);
        } else {
            duration.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the active and playing-state flags from the playback service for the given id,
     * then applies them through setState. The id is used only for that comparison; mEpisodeId is
     * not changed.
     */
    public void updateState(String episodeId, boolean isPlayed, int stateId, int errorReason) {
        boolean isActive = episodeId != null && episodeId.equals(PlaybackService.getPlayingEpisodeId());
        boolean canShowPlayingState = episodeId != null && episodeId.equals(PlaybackService.getPlayingEpisodeId()) && PlaybackService.canShowPlayingStateButton();
        setState(isActive, canShowPlayingState, isPlayed, stateId, errorReason);
    }

    /**
     * Always calls setReordering with enabled set to true. The drag handle appears only when
     * reorderingAllowed is true; passing false leaves the handle as it was.
     */
    public void setReorderingAllowed(boolean reorderingAllowed, int backgroundColor) {
        mIsReorderingAllowed = reorderingAllowed;
        setReordering(true, backgroundColor);
    }

    /**
     * Shows the drag handle by giving it the configured width, hides it with width 0, and toggles
     * the divider along with it. The background color and tinted reorder icon are applied only for
     * theme 7.
     */
    private void setReordering(boolean enabled, int backgroundColor) {
        if(mIsReorderingAllowed){
            ViewGroup.LayoutParams layoutParams = dragToReorderButton.getLayoutParams();
            layoutParams.width = enabled ? getResources().getDimensionPixelSize(R.dimen.episode_item_drag_handle_width) : 0;
            dragToReorderButton.setLayoutParams(layoutParams);

            episodeItemDividerPlayLater.setVisibility(enabled ? VISIBLE : GONE);
            if (enabled) {
                if (Settings.getInstance(getContext()).display().getTheme() == 7) {
                    dragToReorderButton.setBackgroundColor(backgroundColor);
                    dragToReorderButton.setImageDrawable(ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_reorder_white, ActiveTheme.getBodyText3Color(getContext())));
                }
            }
        }
    }

    /**
     * Shorthand that never shows the timeline: progress -1 and no segments.
     */
    public void setBookmarks(int bookmarksCount) {
        setBookmarks(bookmarksCount, -1, null, false);
    }

    /**
     * A count above 0 shows the indicator and, if requested, the timeline, whose container is
     * inflated into mBookmarksStub once and then reused. A count of 0 or less makes the indicator
     * INVISIBLE and hides any existing timeline. The count text comes from the bookmarks_count
     * plural, with the count filled in by Phrase.
     */
    public void setBookmarks(int bookmarksCount, int currentPlayProgress, ArrayList<Segment> bookmarks, boolean showBookmarksTimeline) {
        if (bookmarksCount > 0) {
            bookmarksIndicator.setVisibility(VISIBLE);

            if (showBookmarksTimeline) {
                if (mBookmarksContainer == null) {
                    mBookmarksContainer = LayoutInflater.from(getContext()).inflate(R.layout.episode_item_bookmarks, mBookmarksStub);
                    mBookmarksAxis = (BookmarksAxisView) mBookmarksContainer.findViewById(R.id.bookmarks_axis);
                    mBookmarksAxis.setColor(ActiveTheme.getBodyText1Color(getContext()), ActiveTheme.getDividerColor(getContext()));
                    mBookmarksCount = (TextView) mBookmarksContainer.findViewById(R.id.bookmarks_count_text);
                }

                mBookmarksContainer.setVisibility(View.VISIBLE);
                mBookmarksCount.setText(Phrase.from(getResources().getQuantityString(R.plurals.bookmarks_count, bookmarksCount)).put("count", bookmarksCount).format());
                mBookmarksAxis.setBookmakrs(bookmarks, currentPlayProgress);
            } else if(mBookmarksContainer != null){
                mBookmarksContainer.setVisibility(View.GONE);
            }
        } else {
            bookmarksIndicator.setVisibility(INVISIBLE);
            if(mBookmarksContainer != null){
                mBookmarksContainer.setVisibility(View.GONE);
            }
        }
    }


    public void setEpisodeUrl(String episodeUrl) {
        mEpisodeUrl = episodeUrl;
    }

    /**
     * Stored only; setState calls this, and the next restyle reads it.
     */
    public void setPlayed(boolean isPlayed) {
        mIsPlayed = isPlayed;
    }

    public boolean isIsReorderingAllowed() {
        return mIsReorderingAllowed;
    }

    public void setErrorReasonText(String errorReasonText) {
        this.mErrorReasonText = errorReasonText;
    }

    /**
     * Stored only; bindEpisode overwrites it from the episode's media type.
     */
    public void setIsVideo(boolean isVideo) {
        this.mIsVideo = isVideo;
    }

    /**
     * Turns on downloads mode: download progress and reset events, downloading colors and size
     * text in the status.
     */
    public void setIsDownloads(boolean mIsDownloadsInfoView) {
        this.mIsDownloads = mIsDownloadsInfoView;
    }

    public void setIsInDownloadsInfoView(boolean isInDownloadsInfoView) {
        this.mIsInDownloadsInfoView = isInDownloadsInfoView;
    }

    public void setEpisodeId(String episodeId) {
        this.mEpisodeId = episodeId;

    }

    /**
     * mEpisodeId must already be set, since it is compared first. A call for a different id clears
     * the manual flag instead of setting it. The flag takes effect on the next
     * setStateMultiActionStyle.
     */
    public void setIsEpisodeDownloadedManual(String episodeId, boolean isEpisodeDownloadedManual) {
        if (mEpisodeId.equals(episodeId)) {
            this.mIsEpisodeDownloadedManual = isEpisodeDownloadedManual;
        } else {
            this.mIsEpisodeDownloadedManual = false;
        }
    }

    /**
     * Stored only; setStateMultiActionStyle shows it for downloaded rows in downloads mode when
     * the value is greater than 0.
     */
    public void setEpisodeDownloadedSize(long size) {
        mDownloadedEpisodeSizeBytes = size;
    }

    /**
     * Changes only the state id and restyles. The button's enabled state and the download flag set
     * by setState are left as they were.
     */
    public void setEpisodeStateAsDownloaded() {
        mStateId = EpisodesTable.CONSTANT_STATE_DOWNLOADED;
        setStateMultiActionStyle();
    }

    /**
     * archivedPublishedAt is in seconds and is multiplied by 1000 as a long to build the Date.
     * Example: 86400 becomes 86,400,000 ms, one day after the epoch, formatted in the default
     * locale's date style.
     */
    public void showArchivedStatus(boolean archived, long archivedPublishedAt) {
        archivedDescription.setVisibility(archived ? VISIBLE : GONE);
        if (archived){
            String archiveDate  = SimpleDateFormat.getDateInstance().format(new Date(archivedPublishedAt * 1000));
            archivedDescription.setText(Phrase.from(this, R.string.episode_archived_description_short_v2).put("archived_date", archiveDate).format());
        }
    }
}
