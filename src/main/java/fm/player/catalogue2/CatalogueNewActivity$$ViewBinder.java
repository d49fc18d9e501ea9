/*
 * Binds the catalogue activity's views and click handlers by resource id, and releases the view
 * fields again. bind looks up each view in source through the Finder, casts it to the target
 * field's type and assigns it. It then attaches debounced click and long-click listeners to the
 * star, globe and search controls and reads one color resource. unbind must follow bind and only
 * nulls the view fields; the listeners stay attached to the views and the color field keeps its
 * value.
 */
package fm.player.catalogue2;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class CatalogueNewActivity$$ViewBinder<T extends CatalogueNewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with its description string when the id is missing from the
   * layout, so every required view must exist in whatever layout the activity inflates.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, fm.player.R.id.content, "field 'mContent'");
    // mContent, mContentContainer and mMoreContainer are assigned as plain View, so they need no
    // cast.
    target.mContent = view;
    view = finder.findRequiredView(source, fm.player.R.id.content_container, "field 'mContentContainer'");
    target.mContentContainer = view;
    view = finder.findRequiredView(source, fm.player.R.id.media_route_button_container, "field 'mFullscreenMediaRouteContainer'");
    // castView converts the found view to the field's declared type and uses the same id and
    // description in its error, so a layout element of the wrong class fails here.
    target.mFullscreenMediaRouteContainer = finder.castView(view, fm.player.R.id.media_route_button_container, "field 'mFullscreenMediaRouteContainer'");
    view = finder.findRequiredView(source, fm.player.R.id.catalogue_channels_list, "field 'mCatalogueChannelsList'");
    target.mCatalogueChannelsList = finder.castView(view, fm.player.R.id.catalogue_channels_list, "field 'mCatalogueChannelsList'");
    view = finder.findRequiredView(source, fm.player.R.id.episodes_series_list, "field 'mEpisodesSeriesTopicsListView'");
    target.mEpisodesSeriesTopicsListView = finder.castView(view, fm.player.R.id.episodes_series_list, "field 'mEpisodesSeriesTopicsListView'");
    view = finder.findRequiredView(source, fm.player.R.id.more_container, "field 'mMoreContainer'");
    target.mMoreContainer = view;
    // One lookup serves the field and both handlers, which is why the description names the field
    // and the two methods.
    view = finder.findRequiredView(source, fm.player.R.id.star_unstar_button, "field 'mStarUnstarButton', method 'starUnstarChannel', and method 'starButtonDescription'");
    target.mStarUnstarButton = finder.castView(view, fm.player.R.id.star_unstar_button, "field 'mStarUnstarButton'");
    // DebouncingOnClickListener ignores further clicks until a re-enable posted to the main thread
    // has run, so rapid taps call starUnstarChannel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.starUnstarChannel();
      }
    });
    // The long-click result comes from starButtonDescription; returning true marks the long press
    // as consumed, which on Android also suppresses the click that would follow.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(
        View p0
      ) {
        return target.starButtonDescription();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.star_unstar_button_icon_font, "field 'mStarUnstarButtonIcon'");
    target.mStarUnstarButtonIcon = finder.castView(view, fm.player.R.id.star_unstar_button_icon_font, "field 'mStarUnstarButtonIcon'");
    view = finder.findRequiredView(source, fm.player.R.id.star_unstar_button_text, "field 'mStarUnstarButtonText'");
    target.mStarUnstarButtonText = finder.castView(view, fm.player.R.id.star_unstar_button_text, "field 'mStarUnstarButtonText'");
    view = finder.findRequiredView(source, fm.player.R.id.top_right_buttons_container, "field 'mTopRightButtonsContainer'");
    target.mTopRightButtonsContainer = finder.castView(view, fm.player.R.id.top_right_buttons_container, "field 'mTopRightButtonsContainer'");
    // trending_title is optional: findOptionalView passes no description and gives null when the
    // id is absent, leaving mToolbarTitle null, so code that uses it must check for null.
    view = finder.findOptionalView(source, fm.player.R.id.trending_title, null);
    target.mToolbarTitle = finder.castView(view, fm.player.R.id.trending_title, "field 'mToolbarTitle'");
    // The globe icon gets the same field, debounced click and long-click wiring as the star
    // button, calling openCountriesDialog and globeIconContentDescription.
    view = finder.findRequiredView(source, fm.player.R.id.globe_icon, "field 'mGlobeIcon', method 'openCountriesDialog', and method 'globeIconContentDescription'");
    target.mGlobeIcon = finder.castView(view, fm.player.R.id.globe_icon, "field 'mGlobeIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.openCountriesDialog();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(
        View p0
      ) {
        return target.globeIconContentDescription();
      }
    });
    // The action-bar toolbar is optional as well and may be bound as null.
    view = finder.findOptionalView(source, fm.player.R.id.toolbar_actionbar, null);
    target.mToolbarActionbar = finder.castView(view, fm.player.R.id.toolbar_actionbar, "field 'mToolbarActionbar'");
    view = finder.findRequiredView(source, fm.player.R.id.toolbar_container, "field 'mToolbarContainer'");
    target.mToolbarContainer = finder.castView(view, fm.player.R.id.toolbar_container, "field 'mToolbarContainer'");
    view = finder.findRequiredView(source, fm.player.R.id.search_history_list_container, "field 'mSearchHistoryListContainer'");
    target.mSearchHistoryListContainer = finder.castView(view, fm.player.R.id.search_history_list_container, "field 'mSearchHistoryListContainer'");
    view = finder.findRequiredView(source, fm.player.R.id.search_history_list, "field 'mSearchHistoryList'");
    target.mSearchHistoryList = finder.castView(view, fm.player.R.id.search_history_list, "field 'mSearchHistoryList'");
    view = finder.findRequiredView(source, fm.player.R.id.no_recent_search_history_message, "field 'mNoRecentSearchHistoryMessage'");
    target.mNoRecentSearchHistoryMessage = finder.castView(view, fm.player.R.id.no_recent_search_history_message, "field 'mNoRecentSearchHistoryMessage'");
    view = finder.findRequiredView(source, fm.player.R.id.subscribed_to_series_list, "field 'mSubscribedToSeriesList'");
    target.mSubscribedToSeriesList = finder.castView(view, fm.player.R.id.subscribed_to_series_list, "field 'mSubscribedToSeriesList'");
    view = finder.findRequiredView(source, fm.player.R.id.no_search_result, "field 'mNoSearchResult'");
    target.mNoSearchResult = finder.castView(view, fm.player.R.id.no_search_result, "field 'mNoSearchResult'");
    view = finder.findRequiredView(source, fm.player.R.id.empty_screen_image, "field 'mEmptySearchResultScreenImage'");
    target.mEmptySearchResultScreenImage = finder.castView(view, fm.player.R.id.empty_screen_image, "field 'mEmptySearchResultScreenImage'");
    view = finder.findRequiredView(source, fm.player.R.id.empty_screen_title, "field 'mEmptySearchResultTitle'");
    target.mEmptySearchResultTitle = finder.castView(view, fm.player.R.id.empty_screen_title, "field 'mEmptySearchResultTitle'");
    view = finder.findRequiredView(source, fm.player.R.id.empty_screen_subtitle, "field 'mEmptySearchResultSubTitle'");
    target.mEmptySearchResultSubTitle = finder.castView(view, fm.player.R.id.empty_screen_subtitle, "field 'mEmptySearchResultSubTitle'");
    view = finder.findRequiredView(source, fm.player.R.id.search_tabs, "field 'mSearchTabs'");
    target.mSearchTabs = finder.castView(view, fm.player.R.id.search_tabs, "field 'mSearchTabs'");
    // The search icon is looked up only to attach its handlers; no field holds it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, fm.player.R.id.search_icon, "method 'openSearch' and method 'searchIconContentDescription'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.openSearch();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(
        View p0
      ) {
        return target.searchIconContentDescription();
      }
    });
    // Resources come from the source's context; gray_3 is resolved once at bind time and is not
    // refreshed afterwards.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mGray3Color = res.getColor(fm.player.R.color.gray_3);
  }

  /**
   * Nulls each view field bound above so the target no longer references these views; the color
   * field is left as set.
   */
  @Override public void unbind(T target) {
    target.mContent = null;
    target.mContentContainer = null;
    target.mFullscreenMediaRouteContainer = null;
    target.mCatalogueChannelsList = null;
    target.mEpisodesSeriesTopicsListView = null;
    target.mMoreContainer = null;
    target.mStarUnstarButton = null;
    target.mStarUnstarButtonIcon = null;
    target.mStarUnstarButtonText = null;
    target.mTopRightButtonsContainer = null;
    target.mToolbarTitle = null;
    target.mGlobeIcon = null;
    target.mToolbarActionbar = null;
    target.mToolbarContainer = null;
    target.mSearchHistoryListContainer = null;
    target.mSearchHistoryList = null;
    target.mNoRecentSearchHistoryMessage = null;
    target.mSubscribedToSeriesList = null;
    target.mNoSearchResult = null;
    target.mEmptySearchResultScreenImage = null;
    target.mEmptySearchResultTitle = null;
    target.mEmptySearchResultSubTitle = null;
    target.mSearchTabs = null;
  }
}
