/*
 * Connects an EpisodeItemView to the child views of its layout. bind looks up each resource id in
 * the given source through the Finder and stores the view in the matching field of the target, and
 * unbind clears those same fields again. The target's fields are assigned directly, so they must
 * be visible from this package; EpisodeItemView keeps them public or package-private. bind has to
 * run before any code touches these fields, and the layout must contain every id listed here.
 */
package fm.player.ui.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;

/**
 * The type parameter lets the same binder serve EpisodeItemView or any subclass of it, since every
 * assignment only needs fields declared in EpisodeItemView.
 */
public class EpisodeItemView$$ViewBinder<T extends EpisodeItemView> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup goes through findRequiredView, so an id missing from the layout stops binding
     * with an error that quotes the field description string. castView then checks that the found
     * view has the field's type, for example that R.id.icon_series really holds an
     * ImageViewTextPlaceholder.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Fields declared as plain View skip the castView step, because any found view already
        // fits them.
        target.episodeClickContainer = (View) finder.findRequiredView(source, R.id.episode_click_container, "field 'episodeClickContainer'");
        target.icon = (ImageViewTextPlaceholder) finder.castView((View) finder.findRequiredView(source, R.id.icon_series, "field 'icon'"), R.id.icon_series, "field 'icon'");
        target.playPauseProgressButton = (PlayPauseProgressButton) finder.castView((View) finder.findRequiredView(source, R.id.play_pause_button, "field 'playPauseProgressButton'"), R.id.play_pause_button, "field 'playPauseProgressButton'");
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
        target.timeAgo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.time_ago, "field 'timeAgo'"), R.id.time_ago, "field 'timeAgo'");
        target.duration = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.duration, "field 'duration'"), R.id.duration, "field 'duration'");
        target.status = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.status, "field 'status'"), R.id.status, "field 'status'");
        target.playLater = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.play_later, "field 'playLater'"), R.id.play_later, "field 'playLater'");
        target.statusIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.status_icon, "field 'statusIcon'"), R.id.status_icon, "field 'statusIcon'");
        target.bookmarksIndicator = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.bookmarks_indicator, "field 'bookmarksIndicator'"), R.id.bookmarks_indicator, "field 'bookmarksIndicator'");
        // mBookmarksStub is package-private in the target; this binder can still assign it because
        // both classes share the fm.player.ui.customviews package.
        target.mBookmarksStub = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.bookmarks_stub, "field 'mBookmarksStub'"), R.id.bookmarks_stub, "field 'mBookmarksStub'");
        target.videoStatusView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.play_video_image_view, "field 'videoStatusView'"), R.id.play_video_image_view, "field 'videoStatusView'");
        target.dragToReorderButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.drag_handle_id, "field 'dragToReorderButton'"), R.id.drag_handle_id, "field 'dragToReorderButton'");
        target.actionButtonOverflowMenu = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.action_button_overflow_menu, "field 'actionButtonOverflowMenu'"), R.id.action_button_overflow_menu, "field 'actionButtonOverflowMenu'");
        target.iconExplicitImageView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.explicit_image_view, "field 'iconExplicitImageView'"), R.id.explicit_image_view, "field 'iconExplicitImageView'");
        target.episodeItemDividerPlayLater = (View) finder.findRequiredView(source, R.id.episode_item_divider_play_later, "field 'episodeItemDividerPlayLater'");
        target.episodeDivider = (View) finder.findRequiredView(source, R.id.episode_divider, "field 'episodeDivider'");
        target.episodeDividerFull = (View) finder.findRequiredView(source, R.id.episode_divider_full, "field 'episodeDividerFull'");
        target.errorDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.error_description, "field 'errorDescription'"), R.id.error_description, "field 'errorDescription'");
        target.archivedDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.archived_description, "field 'archivedDescription'"), R.id.archived_description, "field 'archivedDescription'");
        target.downloadStatus = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.download_status, "field 'downloadStatus'"), R.id.download_status, "field 'downloadStatus'");
        // Each lookup is independent of the others, so their order does not affect the result.
        target.durationContainer = (View) finder.findRequiredView(source, R.id.duration_container, "field 'durationContainer'");
    }

    /**
     * Sets every field that bind assigned back to null, one for one, so the target no longer holds
     * its child views. Any use of those fields after this call sees null.
     */
    @Override
    public void unbind(T target) {
        target.episodeClickContainer = null;
        target.icon = null;
        target.playPauseProgressButton = null;
        target.title = null;
        target.timeAgo = null;
        target.duration = null;
        target.status = null;
        target.playLater = null;
        target.statusIcon = null;
        target.bookmarksIndicator = null;
        target.mBookmarksStub = null;
        target.videoStatusView = null;
        target.dragToReorderButton = null;
        target.actionButtonOverflowMenu = null;
        target.iconExplicitImageView = null;
        target.episodeItemDividerPlayLater = null;
        target.episodeDivider = null;
        target.episodeDividerFull = null;
        target.errorDescription = null;
        target.archivedDescription = null;
        target.downloadStatus = null;
        target.durationContainer = null;
    }
}
