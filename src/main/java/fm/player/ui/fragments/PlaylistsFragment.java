/*
 * Shows the episodes of one playlist channel in the shared episode list, starting from the last
 * selected playlist id or, when none is saved, the user's play-later channel. onCreate sets
 * mChannelUri and the playlist flags. onCreateLoader serves loader id 1 from a playlist cursor
 * loader. A PlayListChanged event swaps mChannelUri and starts or restarts that loader. Category
 * buttons and a play-later info card are added to the list header and to the empty view, and
 * updateEmptyView rebuilds the empty-state texts; a PlayLaterInfoClosed event refreshes them and
 * hides both cards.
 */
package fm.player.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.channels.playlists.PlaylistsHelper;
import fm.player.data.common.ChannelUtils;
import fm.player.data.common.PlaylistCursorLoaderHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.premium.Features;
import fm.player.ui.customviews.PlayLaterInfoView;
import fm.player.ui.settings.display.DisplaySettingsActivity;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

public class PlaylistsFragment extends EpisodesFragment {
    
    @SuppressWarnings("unused")
    private static final String TAG = PlaylistsFragment.class.getSimpleName();

    /**
     * Created only in onViewCreated while the play-later info has not been closed, so it may stay
     * null.
     */
    PlayLaterInfoView mInfoCard;
    /**
     * Created only in setEmptyView while the info has not been closed, so it may stay null.
     */
    PlayLaterInfoView mInfoCardEmpty;

    /**
     * Both padding flags are the inverse of ABTesting.newUI: with the new UI they are stored as
     * false, otherwise as true.
     */
    public static PlaylistsFragment newInstance(Context context, Uri channel, String channelTitle) {
        PlaylistsFragment fragment = new PlaylistsFragment();
        Bundle args = new Bundle();
        args.putParcelable("fm.player.extra.CHANNEL", channel);
        args.putString("fm.player.extra.CHANNEL_TITLE", channelTitle);
        args.putBoolean("ARG_ACTIONBAR_PADDING", ABTesting.newUI(context) ? false : true);
        args.putBoolean("ARG_TABS_PADDING", ABTesting.newUI(context) ? false : true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getChannelId() {
        // Read from the current mChannelUri, so it returns the new id once a PlayListChanged event
        // has replaced the URI.
        return ApiContract.Channels.getChannelId(mChannelUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisplayHeader = true;
        mIsPlaylist = true;
        // An empty or missing saved id makes the fragment open the user's play-later channel
        // instead.
        String channelId = PrefUtils.getLastSelectedPlaylistId(getContext());
        if (TextUtils.isEmpty(channelId)) {
            channelId = Settings.getInstance(getContext()).getUserPlayLaterChannelId();
        }
        mChannelUri = fm.player.data.providers.ApiContract.Channels.getChannelUri(channelId,
                EpisodesSeriesFragment.class, "PlaylistsFragment onItemSelected", getActivity());

        mIsPlayLater = ChannelUtils.isPlayLaterChannel(new Channel(channelId), getContext());

        // these channels are not loaded from the network
        if ((!PrefUtils.isPlayLaterOptInEnabled(getContext()) && ChannelUtils.isPlayLaterChannel(new Channel(channelId), getContext()))
                || PlaylistsHelper.getPlayLaterTempChannelId().equals(channelId)
                || ChannelUtils.isPlaysChannel(new Channel(channelId), getContext())) {
            // Network loading is switched off in three cases: the play-later channel while the
            // play-later opt-in is disabled, the temporary play-later channel, and the plays
            // channel.
            setLoadingEpisodesFromNetwork(false);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Loader id 1 loads this playlist's episodes, filtered by the show-played-episodes setting
        // read at creation time; any other id is passed to the parent fragment.
        if (i == 1) {
            return PlaylistCursorLoaderHelper.getEpisodesCursorLoader(getActivity(), mChannelUri, Settings.getInstance(getActivity()).getShowPlayedEpisodes());
        } else {
            return super.onCreateLoader(i, bundle);
        }
    }

    /**
     * The empty view is refreshed first, so its texts match the closed state. Both cards are
     * null-checked because each is created only when the info was still open.
     */
    public void onEvent(Events.PlayLaterInfoClosed event) {
        updateEmptyView();
        if (PrefUtils.isPlayLaterInfoClosed(getActivity())) {
            if (mInfoCard != null) {
                mInfoCard.setVisibility(View.GONE);
            }
            if (mInfoCardEmpty != null) {
                mInfoCardEmpty.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(Events.PlayListChanged event) {

        String prevChannelId = getChannelId();
        // The id is saved before the comparison, so the selection is stored even when it has not
        // changed.
        PrefUtils.setLastSelectedPlaylistId(getContext(), event.channelId);
        // Selecting the playlist already shown returns here, with no reload.
        if (prevChannelId.equals(event.channelId)) {
            return;
        }
        PrefUtils.setLastSelectedPlaylistId(getContext(), event.channelId);
        mChannelUri = fm.player.data.providers.ApiContract.Channels.getChannelUri(event.channelId, EpisodesSeriesFragment.class, "managed channels onItemSelected", getActivity());
        mIsPlayLater = ChannelUtils.isPlayLaterChannel(new Channel(event.channelId), getContext());
        // these channels are not loaded from the network
        if ((!PrefUtils.isPlayLaterOptInEnabled(getContext()) && mIsPlayLater)
                || PlaylistsHelper.getPlayLaterTempChannelId().equals(event.channelId)
                || ChannelUtils.isPlaysChannel(new Channel(event.channelId), getContext())) {
            setLoadingEpisodesFromNetwork(false);
        }
        // Reorder positions kept for the previous playlist are dropped before its episodes are
        // replaced.
        clearReorderPositions();
        // initLoader is used when loader 1 does not exist yet. Otherwise restartLoader discards
        // the old loader and calls onCreateLoader again, which builds the query from the new
        // mChannelUri.
        if (getLoaderManager().getLoader(1) == null) {
            getLoaderManager().initLoader(1, null, this);
        } else {
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup drag sorting
        ((DragSortListView) mList).setDragEnabled(true);
        // The drag handle's width is passed as right-side ignore padding to the refresh layout, so
        // touches near the handle go to drag sorting.
        mSwipeRefreshLayout.setRightIgnoreTouchPadding(getResources().getDimensionPixelSize(R.dimen.episode_item_drag_handle_width));

        // categories buttons
        if (Features.playlists(getContext()) || Features.grandfatherPlaylists(getContext())) {
            // The category buttons need either the playlists feature or the grandfathered
            // playlists feature.
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_categories_playlists, null);
            getHeaderContainer().addView(headerView);
            if (ABTesting.newUI(getContext())) {
                View buttons = headerView.findViewById(R.id.content);
                // With the new UI, the button row's height is set to the dial_height dimension.
                buttons.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dial_height);
            }
        }

        // The info card is added only while the user has not closed the play-later info.
        if (!PrefUtils.isPlayLaterInfoClosed(getActivity())) {
            mInfoCard = new PlayLaterInfoView(getActivity());
            getHeaderContainer().addView(mInfoCard);
        }
    }

    @Override
    protected void setEmptyView() {
        // The flag makes this setup run once. It is set before updateEmptyView, which does nothing
        // while the flag is false.
        if (!mIsEmptyViewSet) {
            mIsEmptyViewSet = true;

            updateEmptyView();

            View emptyView = mEmptyView.findViewById(android.R.id.empty);
            // The bottom padding equals the concise player container height.
            emptyView.setPadding(0, topPadding, 0, getResources().getDimensionPixelSize(R.dimen.concise_player_fake_container_height));

            // Progress indicator offset: 40dp to 100dp, converted to pixels.
            mEmptySwipeRefreshLayout.setProgressViewOffset(true, UiUtils.dpToPx(getActivity(), 40), UiUtils.dpToPx(getActivity(), 100));

            boolean isInfoCardClosed = PrefUtils.isPlayLaterInfoClosed(getActivity());

            // Unlike the list header, the empty view gets the category buttons only while the info
            // card is still open.
            if (!isInfoCardClosed) {

                // categories buttons
                if (Features.playlists(getContext()) || Features.grandfatherPlaylists(getContext())) {
                    View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_categories_playlists, null);
                    LinearLayout headerContainer = mEmptyView.findViewById(R.id.empty_header_container);
                    headerContainer.addView(headerView);
                    if (ABTesting.newUI(getContext())) {
                        View buttons = headerView.findViewById(R.id.content);
                        buttons.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dial_height);
                    }
                }

                mInfoCardEmpty = new PlayLaterInfoView(getActivity());
                LinearLayout headerContainer = mEmptyView.findViewById(R.id.empty_header_container);
                headerContainer.addView(mInfoCardEmpty);
            }
        }
    }

    /**
     * Rebuilds the empty-state content from the info-closed state and the downloaded-only
     * settings. It does nothing until setEmptyView has run.
     */
    private void updateEmptyView() {

        if (mIsEmptyViewSet) {
            View emptyContent = mEmptyView.findViewById(R.id.empty_content);
            View emptyContentWithImage = mEmptyView.findViewById(R.id.empty_content_with_image);

            TextView titleView = mEmptyView.findViewById(R.id.title);
            TextView subitleView = mEmptyView.findViewById(R.id.subtitle);
            ImageView imageView = mEmptyView.findViewById(R.id.image);
            // Everything is hidden first, and each branch then shows only what it needs, so a
            // second call leaves no stale views.
            titleView.setVisibility(View.GONE);
            subitleView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);

            boolean isInfoCardClosed = PrefUtils.isPlayLaterInfoClosed(getActivity());

            // True only when the downloaded-only-on-mobile setting is on and the device is
            // currently on a mobile network.
            boolean mobileNetworkConnected = Settings.getInstance(getActivity()).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(getContext());

            // Downloaded-only mode comes either from the user preference or from the
            // mobile-network rule above.
            boolean isShowDownloadedOnly = PrefUtils.isShowDownloadedOnly(getActivity()) || mobileNetworkConnected;

            // Normal mode: a title, plus the add-to-play-later image and subtitle while the info
            // card is open.
            if (!isShowDownloadedOnly) {
                titleView.setText(R.string.episodes_empty_title);
                titleView.setVisibility(View.VISIBLE);
                if (!isInfoCardClosed) {
                    imageView.setVisibility(View.VISIBLE);

                    imageView.setImageDrawable(ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_play_later_detail_add, Color.GRAY));
                    subitleView.setVisibility(View.VISIBLE);
                    subitleView.setText(R.string.episodes_play_later_empty_subtitle);
                }
            } else {

                TextView emptyContentTextView = mEmptyView.findViewById(R.id.empty_screen_title);
                TextView emptyContentSubtitleTextView = mEmptyView.findViewById(R.id.empty_screen_subtitle);
                ImageView emptyContentImageView = mEmptyView.findViewById(R.id.empty_screen_image);
                Button emptyActionButton = mEmptyView.findViewById(R.id.empty_screen_action_button);

                // Downloaded-only mode swaps the plain empty content for the layout with an image.
                emptyContent.setVisibility(View.GONE);
                emptyContentWithImage.setVisibility(View.VISIBLE);
                emptyContentImageView.setImageDrawable(getResources().getDrawable(R.drawable.old_radio_downlaoded_only));
                // The button is shown here but hidden again below unless on mobile. Only the
                // mobile case keeps it, with a link to display settings.
                emptyActionButton.setVisibility(View.VISIBLE);

                // Example: the setting is on and the device is on mobile data, so the 3G warning
                // title appears along with the settings button.
                if (mobileNetworkConnected) {
                    emptyContentTextView.setText(R.string.showing_downloaded_only_episodes_on_3g_warning);
                } else {
                    emptyContentTextView.setText(R.string.showing_downloaded_only_episodes);
                }
                emptyContentSubtitleTextView.setText(R.string.showing_downloaded_only_episodes_subtitle);

                if (!mobileNetworkConnected) {
                    emptyActionButton.setVisibility(View.GONE);
                } else {
                    emptyActionButton.setText(R.string.menu_display_title);
                    emptyActionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), DisplaySettingsActivity.class));
                        }
                    });
                }
            }
        }
    }
}
