/*
 * Binds the views of MainActivity's layout to its fields and wires their click and checked-change
 * handlers. bind looks up each view by resource id in source, casts it to the field's type and
 * stores it on the target. For views that have handlers, it also attaches a listener that calls
 * the matching target method. unbind clears the same fields so the activity no longer holds the
 * views. bind must run after the layout is in place, since every lookup except one is required.
 */
package fm.player.ui;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs the lookups in a fixed sequence. If a required id is missing from source,
   * findRequiredView throws with the quoted description, so the first absent view stops binding
   * and every later field stays unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // castView casts the found view to the declared type of mDrawerLayout. The id and description
    // are passed again so that a type mismatch error names this field.
    target.mDrawerLayout = finder.castView((View) finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'"), R.id.drawer_layout, "field 'mDrawerLayout'");
    // Fields declared as plain View need no cast, so the found view is assigned directly.
    target.mNavigationDrawer = (View) finder.findRequiredView(source, R.id.left_drawer, "field 'mNavigationDrawer'");
    target.mProfileImage = finder.castView((View) finder.findRequiredView(source, R.id.profile_image, "field 'mProfileImage'"), R.id.profile_image, "field 'mProfileImage'");
    target.mCoverImage = finder.castView((View) finder.findRequiredView(source, R.id.profile_cover_image, "field 'mCoverImage'"), R.id.profile_cover_image, "field 'mCoverImage'");
    target.mCoverImageBottomGradient = (View) finder.findRequiredView(source, R.id.profile_cover_image_bottom_gradient, "field 'mCoverImageBottomGradient'");
    target.mViewPager = finder.castView((View) finder.findRequiredView(source, R.id.pager, "field 'mViewPager'"), R.id.pager, "field 'mViewPager'");
    target.mNavigationTitle = finder.castView((View) finder.findRequiredView(source, R.id.navigation_title, "field 'mNavigationTitle'"), R.id.navigation_title, "field 'mNavigationTitle'");
    target.mNavigationVersion = finder.castView((View) finder.findRequiredView(source, R.id.navigation_version, "field 'mNavigationVersion'"), R.id.navigation_version, "field 'mNavigationVersion'");
    // Holds each view that gets both a field and a listener, so one lookup serves both. Its
    // description names both the field and the handler method.
    View view;
    view = (View) finder.findRequiredView(source, R.id.navigation_drawer_shows, "field 'mNavigationShows' and method 'navigationDrawerShowsClick'");
    target.mNavigationShows = finder.castView(view, R.id.navigation_drawer_shows, "field 'mNavigationShows'");
    // doClick ignores the clicked view and calls the handler with no arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationDrawerShowsClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.navigation_drawer_downloads, "field 'mNavigationDownloads' and method 'navigationDrawerDownloadsClick'");
    target.mNavigationDownloads = finder.castView(view, R.id.navigation_drawer_downloads, "field 'mNavigationDownloads'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationDrawerDownloadsClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.navigation_drawer_login, "field 'mNavigationLogin' and method 'navigationDrawerLogin'");
    target.mNavigationLogin = finder.castView(view, R.id.navigation_drawer_login, "field 'mNavigationLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationDrawerLogin();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.navigation_drawer_history, "field 'mNavigationHistory' and method 'navigationDrawerHistoryClick'");
    target.mNavigationHistory = finder.castView(view, R.id.navigation_drawer_history, "field 'mNavigationHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationDrawerHistoryClick();
      }
    });
    // This view must be a CompoundButton, because its listener is set through a cast. It reports
    // checked changes rather than clicks.
    view = (View) finder.findRequiredView(source, R.id.navigation_drawer_downloaded_only, "field 'mDownloadedOnly' and method 'navigationDownloadOnly'");
    target.mDownloadedOnly = finder.castView(view, R.id.navigation_drawer_downloaded_only, "field 'mDownloadedOnly'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // p1 is the new checked state, so the handler receives true when the option is switched on.
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.navigationDownloadOnly(p1);
      }
    });
    target.mDownloadedOnlyDivider = (View) finder.findRequiredView(source, R.id.navigation_drawer_downloaded_only_divider, "field 'mDownloadedOnlyDivider'");
    target.mNavigationStarredChannels = finder.castView((View) finder.findRequiredView(source, R.id.navigation_starred_channels, "field 'mNavigationStarredChannels'"), R.id.navigation_starred_channels, "field 'mNavigationStarredChannels'");
    target.mContentWrapper = (View) finder.findRequiredView(source, R.id.content_wrapper, "field 'mContentWrapper'");
    target.mHeaderBar = (View) finder.findRequiredView(source, R.id.headerbar_container, "field 'mHeaderBar'");
    view = (View) finder.findRequiredView(source, R.id.navigation_drawer_catalogue, "field 'mNavigationDrawerCatalogue' and method 'navigationDrawerCatalogue'");
    target.mNavigationDrawerCatalogue = finder.castView(view, R.id.navigation_drawer_catalogue, "field 'mNavigationDrawerCatalogue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationDrawerCatalogue();
      }
    });
    target.mBottomNavigationView = finder.castView((View) finder.findRequiredView(source, R.id.bottom_navigation, "field 'mBottomNavigationView'"), R.id.bottom_navigation, "field 'mBottomNavigationView'");
    target.mToolbarShadow = (View) finder.findRequiredView(source, R.id.toolbar_dropshadow, "field 'mToolbarShadow'");
    // The only optional lookup. If the layout has no settings_tab_content view, the field is set
    // to null instead of throwing, so code that uses it must handle null.
    target.mSettingsTabContent = finder.findOptionalView(source, R.id.settings_tab_content, null);
    // Views from here on have handlers but no field, so the description names only the method and
    // nothing is stored on the target.
    view = (View) finder.findRequiredView(source, R.id.cover_view, "method 'coverViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.coverViewClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.navigation_drawer_search, "method 'navigationDrawerSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationDrawerSearch();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.navigation_drawer_settings, "method 'navigationDrawerSettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationDrawerSettings();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.navigation_drawer_import, "method 'navigationDrawerImport'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationDrawerImport();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.navigation_drawer_help, "method 'navigationDrawerHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationDrawerHelp();
      }
    });
  }

  /**
   * Sets every bound field to null, including the optional one. Listeners attached in bind stay on
   * the views and still refer to the target.
   */
  @Override public void unbind(T target) {
    target.mDrawerLayout = null;
    target.mNavigationDrawer = null;
    target.mProfileImage = null;
    target.mCoverImage = null;
    target.mCoverImageBottomGradient = null;
    target.mViewPager = null;
    target.mNavigationTitle = null;
    target.mNavigationVersion = null;
    target.mNavigationShows = null;
    target.mNavigationDownloads = null;
    target.mNavigationLogin = null;
    target.mNavigationHistory = null;
    target.mDownloadedOnly = null;
    target.mDownloadedOnlyDivider = null;
    target.mNavigationStarredChannels = null;
    target.mContentWrapper = null;
    target.mHeaderBar = null;
    target.mNavigationDrawerCatalogue = null;
    target.mBottomNavigationView = null;
    target.mToolbarShadow = null;
    target.mSettingsTabContent = null;
  }
}
