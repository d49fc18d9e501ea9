/*
 * Connects BottomNavigationView's fields and its click and long-click handlers to the views of the
 * inflated navigation layout. For each of the five navigation items, bind stores the view and sets
 * a debouncing click listener that calls the matching method. It also sets a long-click listener
 * that returns the target's result, so the target decides whether the press is consumed. The
 * controls container and the playlists title are only looked up and cast. unbind nulls all seven
 * fields but leaves the listeners on the views.
 */
package fm.player.ui.customviews;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class BottomNavigationView$$ViewBinder<T extends BottomNavigationView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bottom_navigation_controls, "field 'mControls'");
    // castView casts to the field's type, here ViewGroup, and fails with the quoted description if
    // the view has another type; setSelected in the target relies on this container's children.
    target.mControls = finder.castView(view, R.id.bottom_navigation_controls, "field 'mControls'");
    view = finder.findRequiredView(source, R.id.navigation_discover, "field 'mDiscover', method 'discover', and method 'onLongDiscover'");
    target.mDiscover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.discover();
      }
    });
    // Long clicks are not debounced; a false result lets the view fall back to its default
    // handling, and true marks the press as consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onLongDiscover();
      }
    });
    view = finder.findRequiredView(source, R.id.navigation_downloads, "field 'mDownloads', method 'downloads', and method 'onLongDownloads'");
    target.mDownloads = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.downloads();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onLongDownloads();
      }
    });
    view = finder.findRequiredView(source, R.id.navigation_shows, "field 'mShows', method 'shows', and method 'onLongShows'");
    target.mShows = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shows();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onLongShows();
      }
    });
    view = finder.findRequiredView(source, R.id.navigation_playlists, "field 'mPlaylists', method 'playlists', and method 'onLongPlaylists'");
    target.mPlaylists = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playlists();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onLongPlaylists();
      }
    });
    // No listener is attached here; the target only needs this TextView to set its label.
    view = finder.findRequiredView(source, R.id.navigation_playlists_title, "field 'mPlaylistsTitle'");
    target.mPlaylistsTitle = finder.castView(view, R.id.navigation_playlists_title, "field 'mPlaylistsTitle'");
    view = finder.findRequiredView(source, R.id.navigation_settings, "field 'mSettings', method 'settings', and method 'onLongSettings'");
    target.mSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.settings();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onLongSettings();
      }
    });
  }

  /**
   * After this, any target method that touches these fields, including setSelected, must not run
   * until bind is called again.
   */
  @Override public void unbind(T target) {
    target.mControls = null;
    target.mDiscover = null;
    target.mDownloads = null;
    target.mShows = null;
    target.mPlaylists = null;
    target.mPlaylistsTitle = null;
    target.mSettings = null;
  }
}
