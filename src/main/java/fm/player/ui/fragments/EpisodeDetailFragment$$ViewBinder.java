/*
 * Connects the episode detail layout to an EpisodeDetailFragment. `bind` looks up each view by id
 * in the inflated layout, casts it where the field has a narrower type, stores it in the
 * fragment's package-visible fields and attaches click and long-click handlers that call fragment
 * methods. `unbind` clears those same fields. A single local `view` variable is reused for every
 * lookup, so each listener attaches to whichever view was found just before it. `bind` has to run
 * on a freshly inflated layout before the fragment touches any of the fields.
 */
package fm.player.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * The type bound `T extends EpisodeDetailFragment` lets `bind` write the fragment's fields and
 * call its handler methods directly, without reflection.
 */
public class EpisodeDetailFragment$$ViewBinder<T extends fm.player.ui.fragments.EpisodeDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only feeds the error message. castView then checks that the view fits
    // the field's declared type, such as Toolbar here, and fails with the same kind of message
    // otherwise.
    view = finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar_actionbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.logo, "field 'mSeriesLogo'");
    target.mSeriesLogo = finder.castView(view, R.id.logo, "field 'mSeriesLogo'");
    // The logo thumbnail gets a field plus two handlers. Both listeners below attach to this same
    // `view` because it is reassigned only after them.
    view = finder.findRequiredView(source, R.id.logo_thumb, "field 'mSeriesLogoThumb', method 'openSeries', and method 'openSeriesMenu'");
    target.mSeriesLogoThumb = finder.castView(view, R.id.logo_thumb, "field 'mSeriesLogoThumb'");
    // DebouncingOnClickListener drops extra clicks that arrive before the previous one has been
    // processed, so rapid taps do not open the series twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.openSeries();
        }
      });
    // The boolean returned by openSeriesMenu is handed back to Android. A true result consumes the
    // long press, so no ordinary click follows it.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(
          View p0
        ) {
          return target.openSeriesMenu();
        }
      });
    // Fields declared as plain View need no cast, so the found view is stored directly.
    view = finder.findRequiredView(source, R.id.logo_overlay, "field 'mLogoOverlay'");
    target.mLogoOverlay = view;
    view = finder.findRequiredView(source, R.id.series_title, "field 'mSeriesTitleView'");
    target.mSeriesTitleView = finder.castView(view, R.id.series_title, "field 'mSeriesTitleView'");
    view = finder.findRequiredView(source, R.id.episodes_count, "field 'mEpisodesCount'");
    target.mEpisodesCount = finder.castView(view, R.id.episodes_count, "field 'mEpisodesCount'");
    view = finder.findRequiredView(source, R.id.episode_name, "field 'mEpisodeName'");
    target.mEpisodeName = finder.castView(view, R.id.episode_name, "field 'mEpisodeName'");
    view = finder.findRequiredView(source, R.id.title_full, "field 'mEpisodeFullTitle'");
    target.mEpisodeFullTitle = finder.castView(view, R.id.title_full, "field 'mEpisodeFullTitle'");
    view = finder.findRequiredView(source, R.id.archived_container, "field 'mArchivedContainer'");
    target.mArchivedContainer = view;
    view = finder.findRequiredView(source, R.id.archived_more_info, "field 'mArchivedMoreInfo'");
    target.mArchivedMoreInfo = finder.castView(view, R.id.archived_more_info, "field 'mArchivedMoreInfo'");
    view = finder.findRequiredView(source, R.id.archived_description, "field 'mArchivedDescription'");
    target.mArchivedDescription = finder.castView(view, R.id.archived_description, "field 'mArchivedDescription'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.published_date, "field 'mPublishedDate'");
    target.mPublishedDate = finder.castView(view, R.id.published_date, "field 'mPublishedDate'");
    view = finder.findRequiredView(source, R.id.time_ago, "field 'mTimeAgo'");
    target.mTimeAgo = finder.castView(view, R.id.time_ago, "field 'mTimeAgo'");
    view = finder.findRequiredView(source, R.id.progress_bar_loading, "field 'mProgressBarLoading'");
    target.mProgressBarLoading = view;
    view = finder.findRequiredView(source, R.id.episode_not_found, "field 'mEpisodeNotFound'");
    target.mEpisodeNotFound = view;
    view = finder.findRequiredView(source, R.id.main_content, "field 'mMainContent'");
    target.mMainContent = view;
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = view;
    // The download state label is both displayed text and a tap target that forwards to
    // downloadState.
    view = finder.findRequiredView(source, R.id.download_state, "field 'mDownloadState' and method 'downloadState'");
    target.mDownloadState = finder.castView(view, R.id.download_state, "field 'mDownloadState'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.downloadState();
        }
      });
    view = finder.findRequiredView(source, R.id.download_error_desc_container, "field 'mDownloadErrorDescContainer'");
    target.mDownloadErrorDescContainer = view;
    view = finder.findRequiredView(source, R.id.download_error_desc, "field 'mDownloadErrorDesc'");
    target.mDownloadErrorDesc = finder.castView(view, R.id.download_error_desc, "field 'mDownloadErrorDesc'");
    // The Play Later button has a short tap that toggles its state and a long press that goes to
    // playLaterLong.
    view = finder.findRequiredView(source, R.id.play_later_button, "field 'mPlayLaterButton', method 'togglePlayLater', and method 'playLaterLong'");
    target.mPlayLaterButton = finder.castView(view, R.id.play_later_button, "field 'mPlayLaterButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.togglePlayLater();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(
          View p0
        ) {
          return target.playLaterLong();
        }
      });
    view = finder.findRequiredView(source, R.id.add_to_playlist, "field 'mAddToPlaylist' and method 'addToPlaylist'");
    target.mAddToPlaylist = finder.castView(view, R.id.add_to_playlist, "field 'mAddToPlaylist'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.addToPlaylist();
        }
      });
    // A short tap on play/pause goes to playPauseEpisode, and a long press goes to playlists. Both
    // are attached to the same found view.
    view = finder.findRequiredView(source, R.id.play_pause, "field 'mPlayPauseProgressButton', method 'playPauseEpisode', and method 'playlists'");
    target.mPlayPauseProgressButton = finder.castView(view, R.id.play_pause, "field 'mPlayPauseProgressButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.playPauseEpisode();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(
          View p0
        ) {
          return target.playlists();
        }
      });
    view = finder.findRequiredView(source, R.id.play_video_image_view, "field 'mPlayVideoImageView'");
    target.mPlayVideoImageView = finder.castView(view, R.id.play_video_image_view, "field 'mPlayVideoImageView'");
    view = finder.findRequiredView(source, R.id.explicitly_deleted, "field 'mExplicitlyDeleted'");
    target.mExplicitlyDeleted = finder.castView(view, R.id.explicitly_deleted, "field 'mExplicitlyDeleted'");
    // This layout is cast to the field's LinearLayout type. It also receives a click handler that
    // calls videoExternalPlayer.
    view = finder.findRequiredView(source, R.id.play_in_external_video_player, "field 'mPlayInExternalPlayer'");
    target.mPlayInExternalPlayer = finder.castView(view, R.id.play_in_external_video_player, "field 'mPlayInExternalPlayer'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.videoExternalPlayer();
        }
      });
    view = finder.findRequiredView(source, R.id.divider_play_in_external_player, "field 'mDividerPlayInExternalPlayer'");
    target.mDividerPlayInExternalPlayer = view;
    view = finder.findRequiredView(source, R.id.downloaded_file_size, "field 'mDownloadedFileSize'");
    target.mDownloadedFileSize = finder.castView(view, R.id.downloaded_file_size, "field 'mDownloadedFileSize'");
    view = finder.findRequiredView(source, R.id.episode_image_big, "field 'mEpisodeImageBig'");
    target.mEpisodeImageBig = finder.castView(view, R.id.episode_image_big, "field 'mEpisodeImageBig'");
    view = finder.findRequiredView(source, R.id.play_progress, "field 'mPlayProgress'");
    target.mPlayProgress = finder.castView(view, R.id.play_progress, "field 'mPlayProgress'");
    view = finder.findRequiredView(source, R.id.bookmark, "field 'mBookmark' and method 'createBookmark'");
    target.mBookmark = finder.castView(view, R.id.bookmark, "field 'mBookmark'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.createBookmark();
        }
      });
    view = finder.findRequiredView(source, R.id.bookmarks_container, "field 'mBookmarksContainer'");
    target.mBookmarksContainer = view;
    // The bookmarks axis container is stored as a plain View and also acts as the tap target that
    // toggles the bookmark list in onBookmarksAxis.
    view = finder.findRequiredView(source, R.id.bookmarks_axis_container, "field 'mBookmarksAxisContainer' and method 'onBookmarksAxis'");
    target.mBookmarksAxisContainer = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onBookmarksAxis();
        }
      });
    view = finder.findRequiredView(source, R.id.bookmarks_count, "field 'mBookmarksCount'");
    target.mBookmarksCount = finder.castView(view, R.id.bookmarks_count, "field 'mBookmarksCount'");
    view = finder.findRequiredView(source, R.id.bookmarks_axis, "field 'mBookmarksAxisView'");
    target.mBookmarksAxisView = finder.castView(view, R.id.bookmarks_axis, "field 'mBookmarksAxisView'");
    view = finder.findRequiredView(source, R.id.bookmarks_view, "field 'mBookmarksView'");
    target.mBookmarksView = finder.castView(view, R.id.bookmarks_view, "field 'mBookmarksView'");
    // Ids bound only to a method, like this one, are looked up for their click handler and are not
    // stored in any field.
    view = finder.findRequiredView(source, R.id.episode_info_container, "method 'openSeriesDetail'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.openSeriesDetail();
        }
      });
    view = finder.findRequiredView(source, R.id.contact_support, "method 'contactSupport'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.contactSupport();
        }
      });
    // The redownload and contact_support lookups are still required, so the layout must contain
    // them even though the fragment keeps no reference to them.
    view = finder.findRequiredView(source, R.id.redownload, "method 'redownload'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.redownload();
        }
      });
  }

  /**
   * Nulls every field that `bind` assigned so the fragment stops referencing the old views. The
   * listeners set in `bind` remain attached to those views.
   */
  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mSeriesLogo = null;
    target.mSeriesLogoThumb = null;
    target.mLogoOverlay = null;
    target.mSeriesTitleView = null;
    target.mEpisodesCount = null;
    target.mEpisodeName = null;
    target.mEpisodeFullTitle = null;
    target.mArchivedContainer = null;
    target.mArchivedMoreInfo = null;
    target.mArchivedDescription = null;
    target.mDescription = null;
    target.mPublishedDate = null;
    target.mTimeAgo = null;
    target.mProgressBarLoading = null;
    target.mEpisodeNotFound = null;
    target.mMainContent = null;
    target.mContent = null;
    target.mDownloadState = null;
    target.mDownloadErrorDescContainer = null;
    target.mDownloadErrorDesc = null;
    target.mPlayLaterButton = null;
    target.mAddToPlaylist = null;
    target.mPlayPauseProgressButton = null;
    target.mPlayVideoImageView = null;
    target.mExplicitlyDeleted = null;
    target.mPlayInExternalPlayer = null;
    target.mDividerPlayInExternalPlayer = null;
    target.mDownloadedFileSize = null;
    target.mEpisodeImageBig = null;
    target.mPlayProgress = null;
    target.mBookmark = null;
    target.mBookmarksContainer = null;
    target.mBookmarksAxisContainer = null;
    target.mBookmarksCount = null;
    target.mBookmarksAxisView = null;
    target.mBookmarksView = null;
  }
}
