/*
 * Shows the details of one podcast episode as the passive view of an
 * EpisodeDetailFragmentPresenter. onCreate reads the episode and channel URIs from the arguments
 * set by newInstance, takes any preloaded episode from the host EpisodeDetailActivity and builds
 * the presenter. onCreateView inflates and binds the layout and shows a loading state.
 * onViewCreated then configures the toolbar and menu before handing control to the presenter. From
 * there the presenter pushes data and download or playback state back through the
 * EpisodeDetailView methods, while taps and menu items are forwarded to it. The host activity must
 * be an EpisodeDetailActivity because several methods cast getActivity() to that class.
 */
package fm.player.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.bitmaputils.LoadHtmlImage;
import fm.player.channels.bookmarks.BookmarksAxisView;
import fm.player.channels.bookmarks.BookmarksView;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Segment;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.settings.Settings;
import fm.player.premium.Features;
import fm.player.ui.EpisodeDetailActivity;
import fm.player.ui.MainActivity;
import fm.player.ui.customviews.ImageViewTextPlaceholder;
import fm.player.ui.customviews.PlayLaterButton;
import fm.player.ui.customviews.PlayPauseProgressButton;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.fragments.dialog.LinksDialogFragment;
import fm.player.ui.fragments.dialog.SeriesMenuDialogFragment;
import fm.player.ui.presenters.EpisodeDetailFragmentPresenter;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.themes.views.ImageViewTintAccentColor;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.MyTagHandler;
import fm.player.ui.utils.URLSpanNoUnderline;
import fm.player.ui.utils.UiUtils;
import fm.player.ui.views.EpisodeDetailView;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.FileUtils;
import fm.player.utils.MovementCheck;
import fm.player.utils.NumberUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EpisodeDetailFragment extends Fragment implements EpisodeDetailView {

    /**
     * Log tag used when the bookmarks are printed in setBookmarks.
     */
    private static final String TAG = EpisodeDetailFragment.class.getSimpleName();

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_EPISODE_URI = "ARG_EPISODE_URI";
    private static final String ARG_CHANNEL_URI = "ARG_CHANNEL_URI";
    private static final java.lang.String ARG_POSITION = "ARG_POSITION";

    /**
     * Created in onCreate, which runs before onCreateView, so the view setup and every later
     * callback can rely on it being set.
     */
    EpisodeDetailFragmentPresenter mPresenter;

    @Bind(R.id.toolbar_actionbar)
    Toolbar mToolbar;

    @Bind(R.id.logo)
    ImageViewTextPlaceholder mSeriesLogo;
    @Bind(R.id.logo_thumb)
    ImageViewTextPlaceholder mSeriesLogoThumb;
    @Bind(R.id.logo_overlay)
    View mLogoOverlay;

    @Bind(R.id.series_title)
    TextView mSeriesTitleView;

    @Bind(R.id.episodes_count)
    TextView mEpisodesCount;

    @Bind(R.id.episode_name)
    TextView mEpisodeName;
    @Bind(R.id.title_full)
    TextView mEpisodeFullTitle;

    @Bind(R.id.archived_container)
    View mArchivedContainer;
    @Bind(R.id.archived_more_info)
    TextView mArchivedMoreInfo;
    @Bind(R.id.archived_description)
    TextView mArchivedDescription;

    @Bind(R.id.description)
    TextView mDescription;
    @Bind(R.id.published_date)
    TextView mPublishedDate;
    @Bind(R.id.time_ago)
    TextView mTimeAgo;

    @Bind(R.id.progress_bar_loading)
    View mProgressBarLoading;
    @Bind(R.id.episode_not_found)
    View mEpisodeNotFound;
    @Bind(R.id.main_content)
    View mMainContent;

    @Bind(R.id.content)
    View mContent;

    @Bind(R.id.download_state)
    TextView mDownloadState;

    @Bind(R.id.download_error_desc_container)
    View mDownloadErrorDescContainer;
    @Bind(R.id.download_error_desc)
    TextView mDownloadErrorDesc;

    @Bind(R.id.play_later_button)
    PlayLaterButton mPlayLaterButton;

    @Bind(R.id.add_to_playlist)
    TextView mAddToPlaylist;

    @Bind(R.id.play_pause)
    PlayPauseProgressButton mPlayPauseProgressButton;

    @Bind(R.id.play_video_image_view)
    TextView mPlayVideoImageView;
    @Bind(R.id.explicitly_deleted)
    TextView mExplicitlyDeleted;

    @Bind(R.id.play_in_external_video_player)
    LinearLayout mPlayInExternalPlayer;
    @Bind(R.id.divider_play_in_external_player)
    View mDividerPlayInExternalPlayer;

    @Bind(R.id.downloaded_file_size)
    TextView mDownloadedFileSize;
    /**
     * Starts at -1 to mean "unknown". Any value of zero or less hides the size label in
     * setDownloadedFileSizeBytes.
     */
    private long mDownloadedFileSizeBytes = -1;

    @Bind(R.id.episode_image_big)
    ImageView mEpisodeImageBig;

    @Bind(R.id.play_progress)
    TextView mPlayProgress;

    @Bind(R.id.bookmark)
    ImageViewTintAccentColor mBookmark;

    @Bind(R.id.bookmarks_container)
    View mBookmarksContainer;
    @Bind(R.id.bookmarks_axis_container)
    View mBookmarksAxisContainer;
    @Bind(R.id.bookmarks_count)
    TextView mBookmarksCount;
    @Bind(R.id.bookmarks_axis)
    BookmarksAxisView mBookmarksAxisView;
    @Bind(R.id.bookmarks_view)
    BookmarksView mBookmarksView;

    /**
     * Comes from the fragment arguments. It is passed to MainActivity on Up navigation from the
     * menu and is required for the series long-press menu to open.
     */
    private Uri mChannelUri;

    /**
     * Held in a field so the listener can remove itself after its first call, and so onDestroyView
     * can remove it if that call never happened.
     */
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;

    /**
     * Two play icons: the outlined one for streamed, queued, downloading and error states, and the
     * filled one for downloaded and local files. They are assigned only in
     * initPlayButtonDrawables, which setSeriesColor calls, so state setters that run earlier hand
     * the button null.
     */
    private Drawable mPlayDrawableBroadcast;
    private Drawable mPlayDrawableDownloaded;

    /**
     * Kept in a field so the runnable posted from setEpisodeTitle reads the title set most
     * recently.
     */
    private String mEpisodeTitle;

    /**
     * Stores the description after the heading substitution. setDescription compares incoming text
     * against it to skip re-rendering an unchanged description.
     */
    private String mDescriptionText;
    /**
     * Holds only the image task started most recently by the description's image getter. onPause
     * cancels that task.
     */
    private LoadHtmlImage mLoadHtmlImage;

    /**
     * Both this value and mSeriesColor are set by presenter callbacks and passed unchanged into
     * the series long-press menu dialog.
     */
    private boolean mIsSubscribed;

    private int mSeriesColor;

    /**
     * Set by the download state setters. mIsDownloadedManually is only ever switched on in this
     * class, and once set it makes later downloaded or pending-delete states use the
     * manual-download icon.
     */
    private boolean mIsDownloaded;
    private boolean mIsDownloadedManually;

    private void initPlayButtonDrawables() {
        mPlayDrawableBroadcast = getResources().getDrawable(R.drawable.ic_detail_play_stroke);
        mPlayDrawableDownloaded = getResources().getDrawable(R.drawable.ic_detail_play);
    }

    /**
     * Android recreates fragments through this no-argument constructor, so any inputs travel in
     * the arguments Bundle set by newInstance.
     */
    public EpisodeDetailFragment() {

    }

    /**
     * Returns true as soon as one bookmark has a non-null start. For example, starts of [null, 30]
     * give true, while [null] or an empty list give false. The result decides whether the time
     * axis is shown.
     */
    private static boolean hasStartTime(ArrayList<Segment> bookmarks) {
        for (Segment bookmark : bookmarks) {
            if (bookmark.start != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces a URLSpan with a ClickableSpan that has the same range and flags, so tapping the
     * link opens it through the presenter's Chrome Custom Tab rather than the default URL
     * handling. Start, end and flags must be read before removeSpan, because after removal the
     * builder no longer reports a position for the old span.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan uRLSpan)
    {
        int start = strBuilder.getSpanStart(uRLSpan);
        int end = strBuilder.getSpanEnd(uRLSpan);
        int flags = strBuilder.getSpanFlags(uRLSpan);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String s = uRLSpan.getURL();
                mPresenter.startChromeCustomTab(s);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(uRLSpan);
    }

    /**
     * Copies the parsed HTML into a mutable builder so the spans can be replaced. The search range
     * from 0 to the text length covers the whole text, so every URLSpan is swapped before the text
     * is set.
     */
    private void setTextViewHTML(TextView textView, CharSequence html) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(html);
        URLSpan[] urls = strBuilder.getSpans(0, html.length(), URLSpan.class);
        ArrayList<String> links = new ArrayList<>();
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
            links.add(span.getURL());
        }
        textView.setText(strBuilder);
    }

    /**
     * Callers should create the fragment here. onCreate reads both URIs from the arguments, so a
     * fragment with no arguments set would fail there because getArguments() returns null.
     */
    public static EpisodeDetailFragment newInstance(Uri episodeUri, Uri channelUri) {
        EpisodeDetailFragment fragment = new EpisodeDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_EPISODE_URI, episodeUri);
        args.putParcelable(ARG_CHANNEL_URI, channelUri);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        Uri episodeUri = args.getParcelable(ARG_EPISODE_URI);
        mChannelUri = args.getParcelable(ARG_CHANNEL_URI);

        // The episode id is extracted from the URI so the host activity can return a copy of the
        // episode it already holds.
        String episodeId = ApiContract.Episodes.getEpisodeId(episodeUri);

        Episode preloadedEpisode = ((EpisodeDetailActivity) getActivity()).getPreloadedEpisode(episodeId);

        mPresenter = new EpisodeDetailFragmentPresenter(this, episodeUri, mChannelUri, preloadedEpisode);
        // Saved instance state is forwarded so the presenter can restore itself after recreation.
        mPresenter.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_episode_detail, container, false);

        // Must run before any bound field below is used, since the fields are still null until
        // this call.
        ButterKnife.bind(this, view);

        // Starts in the loading state. episodeFound or episodeNotFound later swaps these
        // visibilities.
        mProgressBarLoading.setVisibility(View.VISIBLE);
        mMainContent.setVisibility(View.GONE);
        boolean isPopupWindow = getResources().getBoolean(R.bool.episode_detail_popup);

        // The shared-element enter transition runs only on API 22 and later, and not in the popup
        // layout. The transition name includes the episode id so it can pair with a shared view of
        // the same name in the launching screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !isPopupWindow) {
            mSeriesLogoThumb.setTransitionName("image:" + mPresenter.getEpisodeId());
            mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes this run only once. Returning true lets
                    // the current frame draw.
                    view.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
                    mOnPreDrawListener = null;

                    // start the transition once all views have been
                    // measured and laid out
                    if(getActivity() != null) {
                        getActivity().startPostponedEnterTransition();
                    }
                    return true;
                }
            };
            view.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        }

        mContent.setBackgroundColor(ActiveTheme.getCardColor(getContext()));

        // Both bookmark views stay hidden until setBookmarks or onBookmarksAxis shows them.
        mBookmarksAxisView.setVisibility(View.GONE);
        mBookmarksView.setVisibility(View.GONE);
        // The list's horizontal item padding is set to the same dimension as the screen's divider
        // margins.
        int itemsHorizontalPadding = getResources().getDimensionPixelSize(R.dimen.episode_detail_divider_margin_left_right);
        mBookmarksView.setItemsHorizontalPadding(itemsHorizontalPadding);

        return view;
    }

    @Override
    public void onDestroyView() {
        // If the first pre-draw never arrived, the listener is still registered on the view tree
        // and is removed here as the view goes away.
        if (getView() != null && mOnPreDrawListener != null) {
            getView().getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        }
        super.onDestroyView();
    }

    /**
     * Configures the toolbar and the static visibility rules once the views exist. It runs before
     * presenter.onViewCreated, so the menu that updateOptionsMenu reads has already been inflated.
     */
    void afterViews() {

        String parentChannelTitle = ((EpisodeDetailActivity) getActivity()).getParentChannelTitle();
        mToolbar.setTitle(parentChannelTitle);
        mToolbar.setBackgroundColor(Color.TRANSPARENT);

        mToolbar.inflateMenu(R.menu.episode_detail);

        mToolbar.setNavigationIcon(R.drawable.ic_up);
        mToolbar.setNavigationContentDescription(R.string.content_description_navigation_back);
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the launching intent asks to return to its creator, Up just finishes.
                // Otherwise it opens MainActivity with the presenter's channel URI and then
                // finishes this screen.
                boolean upActionReturnToCreator = getActivity().getIntent().getBooleanExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", false);
                if(upActionReturnToCreator) {
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("EXTRAS_EPISODE_DETAIL_CHANNEL_URI", mPresenter.getChannelUri());
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case android.R.id.home:
                        // Handles a home menu item the same way, except the channel URI comes from
                        // mChannelUri.
                        boolean upActionReturnToCreator = getActivity().getIntent().getBooleanExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", false);
                        if(upActionReturnToCreator) {
                            getActivity().finish();
                        } else {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("EXTRAS_EPISODE_DETAIL_CHANNEL_URI", mChannelUri);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        return true;
                    case R.id.share:
                        menuShare();
                        return true;
                    case R.id.mark_played:
                        markPlayedUnplayed(true);
                        return true;
                    case R.id.mark_unplayed:
                        markPlayedUnplayed(false);
                        return true;
                    case R.id.menu_force_stream:
                        forceStream();
                        return true;
                    case R.id.menu_download_now:
                        // Adds a manual download, with "Episode detail view" recorded as its
                        // source label.
                        EpisodeUtils.addManualDownload(getContext(), getEpisodeId(), "Episode detail view", getSeriesId(), isPlayLater());
                        return true;
                    case R.id.menu_delete_now:
                    case R.id.menu_cancel_download:
                        // The label switches to the streaming state right away, before the manual
                        // download is removed.
                        setStateCloud();
                        EpisodeUtils.removeManualDownload(getContext(), getEpisodeId(), "Episode detail view", getSeriesId());
                        return true;
                    case R.id.links:
                        menuLinksDialog();
                        return true;
                    default:
                        return false;
                }
            }
        });

        // In the popup layout, the toolbar gets a 16dp top margin.
        if(getResources().getBoolean(R.bool.episode_detail_popup)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();
            layoutParams.setMargins(0, UiUtils.dpToPx(getContext(), 16), 0,0);
            mToolbar.setLayoutParams(layoutParams);
        }

        // Sets the movement method that handles taps on links in the description text.
        mDescription.setMovementMethod(MovementCheck.getInstance());

        mPlayPauseProgressButton.setPulsingAnimation(false);

        // Hide playlater button for non logged users (activate it only if screenshot testing is running)
        if(!Settings.getInstance(getContext()).isLoggedIn() && !TakeScreenshots.isScreenshotsTakingRunning()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mPlayLaterButton.setVisibility(View.INVISIBLE);
        }

        // Bookmarks stay hidden until setBookmarks receives some. The bookmark button is shown
        // only when the bookmarks feature is enabled.
        mBookmarksContainer.setVisibility(View.GONE);
        if(Features.bookmarks(getContext())) {
            mBookmark.setVisibility(View.VISIBLE);
        } else {
            mBookmark.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mPresenter.onPause();

        // Cancels the image load the description started, so it does not continue after the screen
        // is paused.
        if(mLoadHtmlImage != null) {
            mLoadHtmlImage.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mPresenter.onResume();

        // The menu is refreshed on each resume, because the played and download state may have
        // changed while the screen was paused.
        updateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Toolbar setup runs first, then the presenter starts filling the views.
        afterViews();

        mPresenter.onViewCreated();
    }

    @OnClick(R.id.logo_thumb)
    void openSeries() {
        mPresenter.openSeries();
    }

    /**
     * Opens the series menu only when the series id, series title and channel URI are all known.
     * It returns true even when nothing opens, so the long press is consumed and does not also
     * trigger the click handler.
     */
    @OnLongClick(R.id.logo_thumb)
    boolean openSeriesMenu() {
        String seriesId = mPresenter.getSeriesId();
        String seriesTitle = mPresenter.getSeriesTitle();
        if(seriesId != null && seriesTitle != null && mChannelUri != null) {
            DialogFragmentUtils.showDialog(SeriesMenuDialogFragment.newInstance(
                    mPresenter.getSeriesId(),
                    mPresenter.getSeriesTitle(),
                    mPresenter.getPlayerFMShareLink(),
                    mIsSubscribed,
                    mSeriesColor,
                    mChannelUri),
                    "SeriesMenuDialogFragment",
                    getActivity()
            );
        }
        return true;
    }

    @OnClick(R.id.episode_info_container)
    void openSeriesDetail() {
        mPresenter.openSeries();
    }

    @Override
    public void setBookmarks(final ArrayList<Segment> bookmarks, int currentTimeSeconds) {
        if(bookmarks == null || bookmarks.isEmpty()) {
            mBookmarksContainer.setVisibility(View.GONE);
        } else {
            mBookmarksContainer.setVisibility(View.VISIBLE);

            mBookmarksCount.setText(Phrase.from(getResources().getQuantityString(R.plurals.bookmarks_count, bookmarks.size()))
                    .put("count", bookmarks.size())
                    .format());

            // At least one bookmark contains start time
            if(hasStartTime(bookmarks)) {
                mBookmarksAxisView.setVisibility(View.VISIBLE);
                mBookmarksAxisView.setBookmakrs(bookmarks, currentTimeSeconds);
            } else {
                mBookmarksAxisView.setVisibility(View.GONE);
            }

            mBookmarksView.setBookmarks(bookmarks);
            mBookmarksView.setListener(new BookmarksView.BookmarkListener() {
                @Override
                public void onPlay(int time) {
                    mPresenter.onPlayBookmark(time);
                }

                @Override
                public void onSelected(int time) {
                    mPresenter.onEditBookmark(time);
                }
            });

            for (Segment bookmark : bookmarks) {
                Alog.v(TAG, "setBookmarks: " + bookmark.toString());
            }
        }
    }

    @OnClick(R.id.bookmark)
    void createBookmark() {
        mPresenter.createBookmark();
    }

    @OnClick(R.id.bookmarks_axis_container)
    void onBookmarksAxis() {
        // Toggles the bookmark list between GONE and VISIBLE on each tap of the axis area.
        if(mBookmarksView.getVisibility() == View.GONE) {
            mBookmarksView.setVisibility(View.VISIBLE);
        } else {
            mBookmarksView.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Interface - EpisodeDetailView

    @Override
    public void episodeFound() {
        // Shows the content and hides both the loader and the not-found view. episodeNotFound
        // below does the reverse.
        mEpisodeNotFound.setVisibility(View.GONE);
        mMainContent.setVisibility(View.VISIBLE);
        mProgressBarLoading.setVisibility(View.GONE);
    }

    @Override
    public void episodeNotFound() {
        mEpisodeNotFound.setVisibility(View.VISIBLE);
        mMainContent.setVisibility(View.GONE);
        mProgressBarLoading.setVisibility(View.GONE);
    }

    @Override
    public void setSeriesTitle(String seriesTitle) {
        mSeriesTitleView.setText(URLSpanNoUnderline.removeUnderline(seriesTitle));
    }

    @Override
    public void setDownloadedFileSizeBytes(long sizeBytes) {
        // Positive sizes are shown in parentheses using the compact format. Zero or negative
        // values, including the initial -1, hide the label.
        mDownloadedFileSizeBytes = sizeBytes;

        if(mDownloadedFileSizeBytes > 0) {
            String sizeHumanReadable = FileUtils.humanReadableByteCountNoDecimalPointNoSpace(mDownloadedFileSizeBytes);
            mDownloadedFileSize.setVisibility(View.VISIBLE);
            mDownloadedFileSize.setText("(" + sizeHumanReadable + ")");
        } else {
            mDownloadedFileSize.setVisibility(View.GONE);
        }
    }

    public String getEpisodeId() {
        return mPresenter.getEpisodeId();
    }

    public boolean isPlayLater() {
        return mPresenter.isPlayLater();
    }

    public String getEpisodeType() {
        return mPresenter.getEpisodeType();
    }

    public String getSeriesId() {
        return mPresenter.getSeriesId();
    }

    public boolean isEpisodePlayed() {
        return mPresenter.isPlayed();
    }

    public boolean isRemoveMenu() {
        return mPresenter.isRemoveMenu();
    }

    /**
     * Changes visibility only for the menu's top-level items.
     */
    private void setMenuItemsVisibile(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(visible);
        }
    }

    @Override
    public void setError(String error) {
    }

    @Override
    public void setExplicitlyDeleted(boolean explicitlyDeleted) {
        mExplicitlyDeleted.setVisibility(explicitlyDeleted ? View.VISIBLE : View.GONE);
    }

    /**
     * archiveRemoveDate is in seconds and is multiplied by 1000 for Date; for example, 1000
     * seconds becomes 1,000,000 ms. The date text and the stream or downloaded note are filled
     * even when the container is hidden.
     */
    @Override
    public void showArchivedStatus(boolean archived, long archiveRemoveDate, boolean downloaded) {
        mArchivedContainer.setVisibility(archived ? View.VISIBLE : View.GONE);

        String dateString = SimpleDateFormat.getDateInstance().format(new Date(archiveRemoveDate * 1000));
        mArchivedDescription.setText(Phrase.from(EpisodeDetailFragment.this.getResources(), R.string.episode_detail_archived_description)
                .put("archived_date", dateString)
                .put("time_ago", DateTimeUtils.getTimeAgo(getContext(), String.valueOf(archiveRemoveDate)))
                .format());

        int textId = downloaded ? R.string.episode_detail_archived_downloaded : R.string.episode_detail_archived_stream;
        mArchivedMoreInfo.setText(textId);
    }

    @Override
    public void setVideoMediaType(boolean videoMediaType) {
        mPlayVideoImageView.setVisibility(videoMediaType ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setIsPlayed(boolean isPlayed) {
    }

    /**
     * Records the manual-download flag and swaps in the manual-download icon, leaving the label
     * text unchanged. Relative drawables are used on API 17 and later so the icon sits at the text
     * start in right-to-left layouts.
     */
    @Override
    public void setIsDownloadedManually() {
        mIsDownloadedManually = true;

        int textFillColor = ActiveTheme.getBodyText1Color(getContext());
        Drawable drawable = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_downloaded_manual_episode_detail, textFillColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDownloadState.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            mDownloadState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    @Override
    public void setExpandBookmarks(boolean expand) {
        mBookmarksView.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the button's progress ring and then the position/duration text.
     */
    @Override
    public void setProgress(int progress, String positionForPrinting, int durationSeconds) {
        mPlayPauseProgressButton.setProgress(progress);
        updatePlayProgress(positionForPrinting, durationSeconds);
    }

    @OnClick(R.id.play_pause)
    void playPauseEpisode() {
        // The button's own playing state decides between pause and play.
        if (mPlayPauseProgressButton.isPlaying()) {
            mPresenter.pause();
        } else {
            mPresenter.play();
        }
    }

    @OnLongClick(R.id.play_pause)
    boolean playlists() {
        mPresenter.playlists();
        return true;
    }

    /**
     * A long press on Play Later opens the same playlists action as a long press on play/pause.
     */
    @OnLongClick(R.id.play_later_button)
    boolean playLaterLong() {
        mPresenter.playlists();
        return true;
    }

    @Override
    public void setIsPlayLater(boolean isPlayLater) {
        mPlayLaterButton.setIsPlayLater(isPlayLater);
    }

    @Override
    public void setIsSubscribed(boolean isSubscribed) {
        mIsSubscribed = isSubscribed;
    }

    @Override
    public void setLatestTimeText(String latestTimeText) {
    }

    @Override
    public void showBuffering() {
        mPlayPauseProgressButton.setIsBuffering(true);
    }

    @Override
    public void hideBuffering() {
        mPlayPauseProgressButton.setIsBuffering(false);
    }

    public int getStateId() {
        return mPresenter.getStateId();
    }

    /**
     * Looks like the downloaded state, with the manual icon when flagged, but keeps the outlined
     * play icon.
     */
    @Override
    public void setStatePendingDelete() {
        mIsDownloaded = true;

        mDownloadErrorDescContainer.setVisibility(View.GONE);

        int textFillColor = ActiveTheme.getBodyText1Color(getContext());

        mDownloadState.setVisibility(View.VISIBLE);
        int resId = R.drawable.ic_downloaded_episode_detail;

        if(mIsDownloadedManually) {
            resId = R.drawable.ic_downloaded_manual_episode_detail;
        }

        Drawable drawable = ImageUtils.getColoredDrawable(getContext(), resId, textFillColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDownloadState.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            mDownloadState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        mDownloadState.setText(R.string.episode_detail_downloaded);
        mPlayPauseProgressButton.setPlayPauseDrawable(mPlayDrawableBroadcast, null);
    }

    /**
     * Marks the episode as not downloaded and shows the queued icon and text. Like each download
     * state setter, it hides the error description first.
     */
    @Override
    public void setStateQueued() {
        mIsDownloaded = false;

        mDownloadErrorDescContainer.setVisibility(View.GONE);

        int textFillColor = ActiveTheme.getBodyText1Color(getContext());

        mDownloadState.setVisibility(View.VISIBLE);
        Drawable drawable = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_queued_episode_detail, textFillColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDownloadState.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            mDownloadState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        mDownloadState.setText(R.string.episode_detail_queued_download);
        mPlayPauseProgressButton.setPlayPauseDrawable(mPlayDrawableBroadcast, null);
    }

    /**
     * The streaming state uses the wifi icon and the outlined play icon.
     */
    @Override
    public void setStateCloud() {
        mIsDownloaded = false;

        mDownloadErrorDescContainer.setVisibility(View.GONE);

        int textFillColor = ActiveTheme.getBodyText1Color(getContext());

        mDownloadState.setVisibility(View.VISIBLE);
        mDownloadState.setText(R.string.episode_detail_broadcast);
        Drawable drawable = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_wifi_episode_detail, textFillColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDownloadState.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            mDownloadState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        mPlayPauseProgressButton.setPlayPauseDrawable(mPlayDrawableBroadcast, null);
    }

    /**
     * The local-file state counts as downloaded and uses the filled play icon.
     */
    @Override
    public void setStateLocalFile() {
        mIsDownloaded = true;

        mDownloadErrorDescContainer.setVisibility(View.GONE);

        int textFillColor = ActiveTheme.getBodyText1Color(getContext());

        mDownloadState.setVisibility(View.VISIBLE);
        mDownloadState.setText(R.string.episode_status_local_file);
        Drawable drawable = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_metadata_local, textFillColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDownloadState.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            mDownloadState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        mPlayPauseProgressButton.setPlayPauseDrawable(mPlayDrawableDownloaded, null);
    }

    /**
     * Chooses the manual-download icon when mIsDownloadedManually is set, and uses the filled play
     * icon.
     */
    @Override
    public void setStateDownloaded() {
        mIsDownloaded = true;

        mDownloadErrorDescContainer.setVisibility(View.GONE);

        int textFillColor = ActiveTheme.getBodyText1Color(getContext());

        mDownloadState.setVisibility(View.VISIBLE);
        int resId = R.drawable.ic_downloaded_episode_detail;

        if(mIsDownloadedManually) {
            resId = R.drawable.ic_downloaded_manual_episode_detail;
        }

        Drawable drawable = ImageUtils.getColoredDrawable(getContext(), resId, textFillColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDownloadState.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            mDownloadState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        mDownloadState.setText(R.string.episode_detail_downloaded);
        mPlayPauseProgressButton.setPlayPauseDrawable(mPlayDrawableDownloaded, null);
    }

    /**
     * While downloading, the play icon stays outlined because playback would still stream.
     */
    @Override
    public void setStateDownloading() {
        mIsDownloaded = false;

        mDownloadErrorDescContainer.setVisibility(View.GONE);

        int textFillColor = ActiveTheme.getBodyText1Color(getContext());

        mDownloadState.setVisibility(View.VISIBLE);
        Drawable drawable= ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_downloading_episode_detail, textFillColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDownloadState.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            mDownloadState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        mDownloadState.setText(R.string.episode_detail_downloading);
        mPlayPauseProgressButton.setPlayPauseDrawable(mPlayDrawableBroadcast, null);
    }

    @Override
    public void setStatePaused() {
    }

    @Override
    public void setStatePlaying() {
    }

    @Override
    public void setStateDownloadError(boolean isFileNotSupportedError, @Nullable String errorText) {
        mIsDownloaded = false;

        int textFillColor = ActiveTheme.getBodyText1Color(getContext());
        mDownloadState.setVisibility(View.GONE);
        Drawable drawable = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_error_episode_detail, textFillColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDownloadState.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            mDownloadState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        // The message depends on whether the error is an unsupported file type or a general
        // download failure.
        int stringId = isFileNotSupportedError ? R.string.episode_detail_error_unsupported_file : R.string.episode_detail_download_error;
        mDownloadState.setText(stringId);
        mPlayPauseProgressButton.setPlayPauseDrawable(mPlayDrawableBroadcast, null);

        mDownloadErrorDescContainer.setVisibility(View.VISIBLE);
        String tokenSmaller = "[token-smaller]";
        String tokenSmaller2 = "[token-smaller2]";
        // The reasons text contains the two token markers that setMultiSpansBetweenTokens uses to
        // shrink the text between them to 0.9 size.
        String reasons = getResources().getString(R.string.episode_detail_download_error_reasons);

        StringBuilder formattedSpanMessage = new StringBuilder();

        if(TextUtils.isEmpty(errorText)) {
            formattedSpanMessage.append(mPresenter.getEpisodeUrl());
        } else {
            formattedSpanMessage.append(mPresenter.getEpisodeUrl()).append("\n").append(errorText);
        }

        // With a non-empty errorText, a technical-info line built from that text is added after
        // the reasons. For example, errorText "timeout" appends a line whose error_info
        // placeholder is filled with "timeout".
        if(!TextUtils.isEmpty(errorText)) {
            String downloadErrorTechnicalInfo = Phrase.from(getResources(), R.string.episode_detail_download_error_technical_info)
                    .put("error_info", errorText)
                    .format().toString();

            reasons += "\n" + downloadErrorTechnicalInfo;
        }

        RelativeSizeSpan span1 = new RelativeSizeSpan(0.9f);
        RelativeSizeSpan span2 = new RelativeSizeSpan(0.9f);
        CharacterStyle[] span1Array = {span1};
        CharacterStyle[] span2Array = {span2};

        SpannableString ss = new SpannableString(StringUtils.setMultiSpansBetweenTokens(reasons, new String[]{tokenSmaller, tokenSmaller2}, new CharacterStyle[][]{span1Array, span2Array}));
        // Linkify then turns any URLs, emails or phone numbers in that text into tappable links.
        Linkify.addLinks(ss, Linkify.ALL);

        mDownloadErrorDesc.setText(ss);

    }

    @Override
    public void setPlayingAndPlayed(boolean playing, boolean played) {
        // The third argument passed to the button is always false here.
        mPlayPauseProgressButton.setPlayingAndPlayed(playing, played, false);
    }

    @Override
    public void setDuration(int durationSeconds, String duration) {
        // A negative duration shows an em dash in place of a time.
        if (durationSeconds < 0) {
            mPlayProgress.setText(getResources().getString(R.string.mdash));
            return;
        }
        String durationPrintText = DateTimeUtils.secondsToDurationText(getContext(), String.valueOf(durationSeconds), true);
        mPlayProgress.setText(durationPrintText);
    }

    /**
     * With a position, the text is the position as minutes, a slash, and the duration text.
     * Without one, it is the duration text alone. A negative duration shows an em dash. For
     * example, position "90" with 3600 seconds gives the minutes text for "90", then "/", then the
     * duration text for 3600.
     */
    private void updatePlayProgress(String positionForPrinting, int durationSeconds) {
        if (durationSeconds < 0) {
            mPlayProgress.setText(getResources().getString(R.string.mdash));
            return;
        }

        if (positionForPrinting != null) {
            String s = DateTimeUtils.secondsToMinutesString(positionForPrinting, true) + "/" + DateTimeUtils.secondsToDurationText(getContext(), String.valueOf(durationSeconds), true);
            mPlayProgress.setText(s);
        } else {
            mPlayProgress.setText(DateTimeUtils.secondsToDurationText(getContext(), String.valueOf(durationSeconds), true));
        }
    }

    @Override
    public void setDescription(String description) {

        // Empty text, or text equal to the stored copy, returns before any parsing or image
        // loading starts.
        if(TextUtils.isEmpty(description) || description.equals(mDescriptionText)) {
            return;
        }

        mDescriptionText = description;
        // Every occurrence of the substrings h1 through h5 is replaced with h6 before parsing.
        mDescriptionText = mDescriptionText.replace("h1", "h6");
        mDescriptionText = mDescriptionText.replace("h2", "h6");
        mDescriptionText = mDescriptionText.replace("h3", "h6");
        mDescriptionText = mDescriptionText.replace("h4", "h6");
        mDescriptionText = mDescriptionText.replace("h5", "h6");

        // Html calls this once per image. It returns a transparent LevelListDrawable right away,
        // and a LoadHtmlImage task is started to load the image into that drawable for
        // mDescription. Each call overwrites mLoadHtmlImage, so only the last task stays
        // referenced for cancellation.
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                LevelListDrawable d = new LevelListDrawable();
                Drawable empty = new ColorDrawable(Color.TRANSPARENT);
                d.addLevel(0, 0, empty);
                d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

                mLoadHtmlImage = new LoadHtmlImage(getActivity(), d, mDescription, source);
                mLoadHtmlImage.execute();

                return d;
            }
        };

        Spanned fromHtml;


        fromHtml = Html.fromHtml(mDescriptionText, imgGetter, new MyTagHandler());

        // Below API 16 the parsed spans are shown as they are. From API 16 the URL spans are
        // swapped for ones that open through the presenter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mDescription.setText(fromHtml);
        } else {
            setTextViewHTML(mDescription, fromHtml);
        }
    }

    @Override
    public void setPublishedTime(@Nullable String publishTimeSeconds) {

        if(!TextUtils.isEmpty(publishTimeSeconds)) {
            // The publish time is in seconds as a string. It is parsed and multiplied by 1000,
            // then formatted as a locale date plus a short relative "time ago" in parentheses.
            // Empty or null input clears and hides both labels.
            String dateString = SimpleDateFormat.getDateInstance().format(new Date(NumberUtils.parseLong(publishTimeSeconds) * 1000));
            mPublishedDate.setText(dateString);
            mTimeAgo.setText("(" + DateTimeUtils.getTimeAgoShort(getContext(), publishTimeSeconds) + ")");

            mPublishedDate.setVisibility(View.VISIBLE);
            mTimeAgo.setVisibility(View.VISIBLE);

        } else {
            mPublishedDate.setText(null);
            mTimeAgo.setText(null);

            mPublishedDate.setVisibility(View.GONE);
            mTimeAgo.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEpisodesCountValue(int episodesCount) {
        // The plural count is shown only for more than one episode. For one or fewer, the view is
        // left in whatever state it already has.
        if(episodesCount > 1) {
            mEpisodesCount.setText(Phrase.from(getResources().getQuantityString(R.plurals.episode_detail_episodes_count, episodesCount))
                    .put("episodes_count", episodesCount)
                    .format());

            mEpisodesCount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEpisodeTitle(String episodeTitle, boolean isAvailable) {
        mEpisodeTitle = episodeTitle;
        mEpisodeName.setText(mEpisodeTitle);

        // Whether the name is ellipsized is known only after layout, so the check is posted to run
        // after the text has been laid out. If the name is cut off, the full title is shown in a
        // separate view.
        mEpisodeName.post(new Runnable() { // run code after mEpisodeName initialized
            @Override
            public void run() {
                if (UiUtils.isTextEllipsided(mEpisodeName)) {
                    mEpisodeFullTitle.setVisibility(View.VISIBLE);
                    mEpisodeFullTitle.setText(mEpisodeTitle);
                } else {
                    mEpisodeFullTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setEpisodeType(String episodeType) {
        // Local files cannot be saved to Play Later, so that button is replaced by Add to
        // Playlist.
        if("local_file".equals(episodeType)) {
            mPlayLaterButton.setVisibility(View.GONE);

            mAddToPlaylist.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSeriesColor(String seriesColorValue, String accentColorValue) {

        // colors[0] is the series color and colors[1] is the accent. The tint for the icons and
        // labels defaults to the accent, but in themes 2 and 3 a dark series color is lightened
        // and used instead, while in other themes a light series color is darkened and used. For
        // example, in theme 3 a dark series color gives lighter(series), while in theme 1 a dark
        // series color keeps the accent.
        int [] colors = ActiveTheme.getDetailScreenColor(getContext(), seriesColorValue, accentColorValue);
        mSeriesColor = colors[0];
        int accentColor = colors[1];

        int bookmarkViewColor = accentColor;
        int selectedTheme = Settings.getInstance(getContext()).display().getTheme();
        if (selectedTheme == 3 || selectedTheme == 2) {
            if(ColorUtils.isColorDark(mSeriesColor)) {
                bookmarkViewColor = ColorUtils.lighter(mSeriesColor);
            }
        } else if (!ColorUtils.isColorDark(mSeriesColor)) {
            bookmarkViewColor = ColorUtils.darker(mSeriesColor);
        }

        mDescription.setLinkTextColor(ActiveTheme.getBodyText1Color(getContext()));

        int accentColorLighter = ColorUtils.lighter(accentColor);

        mPlayPauseProgressButton.setButtonColorsValue(accentColor, accentColor, accentColorLighter);
        mPlayPauseProgressButton.setSeriesColor(accentColor);

        mBookmarksCount.setTextColor(accentColor);
        mBookmarksAxisView.setColor(accentColorLighter, accentColor);

        mSeriesLogo.setPlaceholderColor(mSeriesColor);
        mSeriesLogoThumb.setPlaceholderColor(mSeriesColor);

        // The overlay is a darker series color at 0.9 alpha.
        mLogoOverlay.setBackgroundColor(ColorUtils.darker(mSeriesColor));
        mLogoOverlay.setAlpha(0.9f);

        // The play drawables are first created here, so state setters called before this pass null
        // icons.
        initPlayButtonDrawables();

        mBookmark.setImageDrawable(ImageUtils.getColoredVectorDrawable(getContext(), R.drawable.ic_bookmark_border_white_24dp, bookmarkViewColor));
        mPlayVideoImageView.setTextColor(bookmarkViewColor);
        mPlayLaterButton.setButtonColor(bookmarkViewColor);
        mPlayProgress.setTextColor(bookmarkViewColor);

        mAddToPlaylist.setTextColor(bookmarkViewColor);
        Drawable playlistDrawable = getResources().getDrawable(R.drawable.ic_playlist_add_white_detail);
        Drawable coloredDrawable = ImageUtils.getColoredDrawable(playlistDrawable, bookmarkViewColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mAddToPlaylist.setCompoundDrawablesRelativeWithIntrinsicBounds(coloredDrawable, null, null, null);
        } else {
            mAddToPlaylist.setCompoundDrawablesWithIntrinsicBounds(coloredDrawable, null, null, null);
        }
    }

    /**
     * The large logo always shows the series image. The thumbnail and the big episode image use
     * the episode's own image when its URL is non-empty and differs from both suffixes, or for
     * local files. Otherwise the thumbnail falls back to the series image.
     */
    @Override
    public void loadImage(String baseImageUrl, String imageDefaultSuffix, String imageBigSuffix, String placeholderURL, String episodeImageUrl) {
        ImageFetcher.getInstance(getActivity()).loadImage(baseImageUrl, imageDefaultSuffix, imageBigSuffix, placeholderURL, mSeriesLogo);
        if ((!TextUtils.isEmpty(episodeImageUrl) && !episodeImageUrl.equals(imageBigSuffix) && !episodeImageUrl.equals(imageDefaultSuffix)) || "local_file".equals(mPresenter.getEpisodeType())) {
            ImageFetcher.getInstance(getContext()).loadImageEpisode(baseImageUrl, imageDefaultSuffix, imageBigSuffix, placeholderURL, mSeriesLogoThumb, null, null, episodeImageUrl);
            ImageFetcher.getInstance(getContext()).loadImageEpisode(baseImageUrl, imageDefaultSuffix, imageBigSuffix, placeholderURL, mEpisodeImageBig, null, null, episodeImageUrl);
        } else {
            ImageFetcher.getInstance(getContext()).loadImage(baseImageUrl, imageDefaultSuffix, imageBigSuffix, placeholderURL, mSeriesLogoThumb, null, false, false, null);
        }

    }

    @OnClick(R.id.play_later_button)
    void togglePlayLater() {
        // The button is flipped right after the presenter call, so the UI updates without waiting
        // for a callback.
        if (mPlayLaterButton.isInPlayLater()) {
            mPresenter.removePlayLater();
            mPlayLaterButton.setIsPlayLater(false);
        } else {
            mPresenter.addPlayLater();
            mPlayLaterButton.setIsPlayLater(true);
        }
    }

    @OnClick(R.id.add_to_playlist)
    void addToPlaylist() {
        mPresenter.playlists();
    }

    public void markPlayedUnplayed(boolean isPlayed) {
        setIsPlayed(isPlayed);

        mPresenter.markPlayedUnplayed(isPlayed);
    }

    public void forceStream() {
        mPresenter.forceStream();
    }

    public void menuShare() {
        mPresenter.menuShare();
    }

    public View getSharedElement() {
        return mSeriesLogo;
    }

    /**
     * Starts with every item visible and then hides by state. Mark played and mark unplayed are
     * mutually exclusive, and Force Stream appears only when the episode is downloaded. A
     * downloaded state shows Delete; a downloading state shows neither Delete nor Download; any
     * other state shows Download. Cancel appears for queued, downloading or error states, so a
     * queued episode shows both Download and Cancel. Local files then hide all the download, share
     * and links items.
     */
    @Override
    public boolean updateOptionsMenu() {
        Menu menu = mToolbar.getMenu();

        // Show all menu items first. Later on, some of them will be hidden depending on what
        // kind of episode it is or what is its status.
        setMenuItemsVisibile(menu, true);

        MenuItem markPlayed = menu.findItem(R.id.mark_played);
        MenuItem markUnplayed = menu.findItem(R.id.mark_unplayed);

        boolean isEpisodePlayed = isEpisodePlayed();

        markPlayed.setVisible(!isEpisodePlayed);
        markUnplayed.setVisible(isEpisodePlayed);

        MenuItem menuForceStream = menu.findItem(R.id.menu_force_stream);
        MenuItem menuDownloadNow = menu.findItem(R.id.menu_download_now);
        MenuItem menuDeleteNow = menu.findItem(R.id.menu_delete_now);
        MenuItem menuCancelDownload = menu.findItem(R.id.menu_cancel_download);

        boolean localFile = false;

        if (this != null) {
            boolean isDownloaded = isDownloaded();
            menuForceStream.setVisible(isDownloaded);

            String type = getEpisodeType();
            if("local_file".equals(type)) {
                localFile = true;
            }
        }

        menuDownloadNow.setVisible(false);
        menuDeleteNow.setVisible(false);
        menuCancelDownload.setVisible(false);

        int stateId = 0;
        if (this != null) {
            stateId = getStateId();
        }

        if (stateId == EpisodesTable.CONSTANT_STATE_DOWNLOADED) {
            menuDeleteNow.setVisible(true);
        } else if (stateId == EpisodesTable.CONSTANT_STATE_DOWNLOADING) {
            // nothing change current download state
        } else {
            menuDownloadNow.setVisible(true);
            menuDownloadNow.setTitle(R.string.context_episode_manual_download_add_queued);
        }

        if (stateId == EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD ||
                stateId == EpisodesTable.CONSTANT_STATE_DOWNLOADING ||
                stateId == EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR) {
            menuCancelDownload.setVisible(true);
        }

        if(localFile) {
            menuForceStream.setVisible(false);
            menuDownloadNow.setVisible(false);
            menuDeleteNow.setVisible(false);
            menuCancelDownload.setVisible(false);
            menu.findItem(R.id.share).setVisible(false);
            menu.findItem(R.id.links).setVisible(false);
        }

        return true;
    }

    public void menuLinksDialog() {
        // Collects the episode and series links and details from the presenter and opens them in
        // the links dialog.
        DialogFragmentUtils.showDialog(LinksDialogFragment.newInstanceEpisodeDetail(
                mPresenter.getEpisodeUrl(),
                mPresenter.getPlayerFMShareLink(),
                mPresenter.getEpisodeUrl(),
                mPresenter.getEpisodeHomeURL(),
                mPresenter.getEpisodeTitle(),
                mPresenter.getSeriesTitle(),
                mPresenter.isDownloaded(),
                mPresenter.getEpisodeLocalUrl(),
                mPresenter.getSeriesHome(),
                mPresenter.getSeriesRSSFeedURL(),
                mPresenter.getEpisodeId(),
                mPresenter.getSeriesColor(),
                mPresenter.getSeriesImageUrl(),
                mPresenter.getEpisodeImageUrl()),
                "LinksDialogFragment",
                getActivity()
        );
    }

    public boolean isEpisodeLoaded() {
        return mPresenter.isEpisodeLoaded();
    }

    public boolean isDownloaded() {
        return mPresenter.isDownloaded();
    }

    @OnClick(R.id.download_state)
    void downloadState() {
        mPresenter.downloadState();
    }

    @OnClick(R.id.redownload)
    void redownload() {
        mPresenter.redownload();
    }

    @OnClick(R.id.play_in_external_video_player)
    void videoExternalPlayer() {
        mPresenter.videoExternalPlayer();
    }

    @OnClick(R.id.contact_support)
    void contactSupport() {
        // The contact support button in the download error area reports the download error through
        // the presenter.
        mPresenter.downloadErrorContactSupport();
    }

    public String getSeriesHome() {
        return mPresenter.getSeriesHome();
    }
}
