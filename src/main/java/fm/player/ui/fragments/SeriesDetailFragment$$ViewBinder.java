/*
 * Binds a SeriesDetailFragment to its layout. bind looks up each view by resource id through the
 * supplied Finder, casts it to the field's type and stores it on the target. It also attaches
 * click, long-click or text-change listeners that forward to the fragment's handler methods, and
 * unbind later clears the same view fields. Required lookups pass a description string that the
 * Finder reports when the view is missing. Optional lookups pass null and can leave the field
 * null. Because the fragment calls ButterKnife.bind again after inflating view stubs and the
 * footer, each call re-reads every id from the current tree and re-attaches the listeners.
 */
package fm.player.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;
import fm.player.catalogue2.SeriesListViewImpl;
import fm.player.ui.customviews.ImageViewTextPlaceholder;
import fm.player.ui.customviews.SeriesDetailAboutView;
import fm.player.ui.customviews.SeriesDetailSettingsView;
import fm.player.ui.customviews.SubscribeButton;
import fm.player.ui.themes.views.EditTextTintAccentColorBodyText1Color;
import fm.player.ui.themes.views.ImageViewTintAccentColor;

public class SeriesDetailFragment$$ViewBinder<T extends SeriesDetailFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * Fields are assigned in declaration order. A required id missing from source makes
     * findRequiredView throw before the later fields are set, so the layout must already contain
     * every required view, including the header views, search views and menu icon.
     */
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
        // logo_overlay is kept as a plain View. Like the about icon, it routes clicks to
        // openAbout, so both open the same panel.
        View view = (View) finder.findRequiredView(source, R.id.logo_overlay, "field 'mLogoOverlay' and method 'openAbout'");
        target.mLogoOverlay = view;
        // DebouncingOnClickListener ignores a tap that arrives before the previous tap's re-enable
        // post has run, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.openAbout();
            }
        });
        target.mSeriesImageThumb = (ImageViewTextPlaceholder) finder.castView((View) finder.findRequiredView(source, R.id.logo_thumb, "field 'mSeriesImageThumb'"), R.id.logo_thumb, "field 'mSeriesImageThumb'");
        target.mAuthorAndOwner = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.author_and_owner, "field 'mAuthorAndOwner'"), R.id.author_and_owner, "field 'mAuthorAndOwner'");
        // One lookup feeds the field and both listeners. The description names all three bindings,
        // so a missing view reports every binding that depends on it.
        View subscribeButton = (View) finder.findRequiredView(source, R.id.subscribe_button, "field 'mSubscribeButton', method 'subscribeAction', and method 'subscribeLongAction'");
        target.mSubscribeButton = (SubscribeButton) finder.castView(subscribeButton, R.id.subscribe_button, "field 'mSubscribeButton'");
        subscribeButton.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.subscribeAction();
            }
        });
        // The long-click result comes from subscribeLongAction. Returning true marks the press as
        // consumed, so no click follows it.
        subscribeButton.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                return target.subscribeLongAction();
            }
        });
        target.mSeriesImage = (ImageViewTextPlaceholder) finder.castView((View) finder.findRequiredView(source, R.id.logo, "field 'mSeriesImage'"), R.id.logo, "field 'mSeriesImage'");
        target.mSearchProgressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.material_progress_bar, "field 'mSearchProgressBar'"), R.id.material_progress_bar, "field 'mSearchProgressBar'");
        // This lookup is optional: a layout without subscribe_status leaves the field null, and
        // castView then receives null. setSubscribed checks for null before writing the status
        // text.
        target.mSubbscribeStatus = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.subscribe_status, null), R.id.subscribe_status, "field 'mSubbscribeStatus'");
        View settings = (View) finder.findRequiredView(source, R.id.settings, "field 'mSettings' and method 'settings'");
        target.mSettings = (ImageViewTintAccentColor) finder.castView(settings, R.id.settings, "field 'mSettings'");
        settings.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.settings();
            }
        });
        View about = (View) finder.findRequiredView(source, R.id.about, "field 'mAbout' and method 'openAbout'");
        target.mAbout = (ImageViewTintAccentColor) finder.castView(about, R.id.about, "field 'mAbout'");
        about.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.openAbout();
            }
        });
        View search = (View) finder.findRequiredView(source, R.id.search, "field 'mSearch' and method 'toggleSearchView'");
        target.mSearch = (ImageViewTintAccentColor) finder.castView(search, R.id.search, "field 'mSearch'");
        search.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.toggleSearchView();
            }
        });
        // Only onTextChanged forwards anything. Each edit passes the whole current text, not the
        // changed range, to searchEditTextChanged.
        View searchEditText = (View) finder.findRequiredView(source, R.id.search_edit_text, "field 'mSearchEditText' and method 'searchEditTextChanged'");
        target.mSearchEditText = (EditTextTintAccentColorBodyText1Color) finder.castView(searchEditText, R.id.search_edit_text, "field 'mSearchEditText'");
        ((TextView) searchEditText).addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.searchEditTextChanged(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        View clearSearchEditText = (View) finder.findRequiredView(source, R.id.clear_search_edit_text, "field 'mClearSearchTextButton' and method 'clearSearchEditText'");
        target.mClearSearchTextButton = (ImageViewTintAccentColor) finder.castView(clearSearchEditText, R.id.clear_search_edit_text, "field 'mClearSearchTextButton'");
        clearSearchEditText.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clearSearchEditText();
            }
        });
        target.mSearchContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.search_container, "field 'mSearchContainer'"), R.id.search_container, "field 'mSearchContainer'");
        // These four views are looked up optionally. They stay null until the fetch/archive stub
        // has been inflated and bind runs again.
        target.mFetchStatusArchivedTitle = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.fetch_status_archived_title, null), R.id.fetch_status_archived_title, "field 'mFetchStatusArchivedTitle'");
        target.mFetchStatusArchivedExplanation = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.fetch_status_archived_description, null), R.id.fetch_status_archived_description, "field 'mFetchStatusArchivedExplanation'");
        target.mFetchStatusArchivedMoreInfo = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.fetch_status_archived_more_info, null), R.id.fetch_status_archived_more_info, "field 'mFetchStatusArchivedMoreInfo'");
        target.mArchivedReplacedBy = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.archived_replaced_by, null), R.id.archived_replaced_by, "field 'mArchivedReplacedBy'");
        // The view is required because of the sortOrder click handler. The same view is also
        // stored as mSortOrderInfo.
        View sortOrderInfo = (View) finder.findRequiredView(source, R.id.sort_order_info, "method 'sortOrder'");
        target.mSortOrderInfo = (TextView) finder.castView(sortOrderInfo, R.id.sort_order_info, "field 'mSortOrderInfo'");
        sortOrderInfo.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.sortOrder();
            }
        });
        // A tap on the show-played info row calls hideShowPlayedInfo, which turns the temporary
        // show-played flag off.
        View showPlayedInfo = (View) finder.findRequiredView(source, R.id.show_played_info, "method 'hideShowPlayedInfo'");
        target.mShowPlayedInfo = (TextView) finder.castView(showPlayedInfo, R.id.show_played_info, "field 'mShowPlayedInfo'");
        showPlayedInfo.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.hideShowPlayedInfo();
            }
        });
        // The footer-related views may be absent on an early bind, so their fields can be null.
        // Listeners are only attached below when the view was found.
        target.mLoadingMoreView = (View) finder.findOptionalView(source, R.id.loading_more, null);
        target.mDots = (View) finder.findOptionalView(source, R.id.dots, null);
        View buttonLoadMore = (View) finder.findOptionalView(source, R.id.button_load_more, null);
        target.mLoadMoreButton = (Button) finder.castView(buttonLoadMore, R.id.button_load_more, "field 'mLoadMoreButton'");
        // The load-more listener is attached only when the optional button exists. A later bind,
        // after the view has joined the tree, attaches it then.
        if (buttonLoadMore != null) {
            buttonLoadMore.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View v) {
                    target.loadMore();
                }
            });
        }
        // The overflow container is stored as a plain View. It serves as the popup anchor in
        // openSeriesDetailSettings.
        View menuIconContainer = (View) finder.findRequiredView(source, R.id.menu_icon_container, "field 'mSeriesSettingsMenu' and method 'openSeriesDetailSettings'");
        target.mSeriesSettingsMenu = menuIconContainer;
        menuIconContainer.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.openSeriesDetailSettings();
            }
        });
        target.mSeriesSettingsMenuIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.menu_icon, "field 'mSeriesSettingsMenuIcon'"), R.id.menu_icon, "field 'mSeriesSettingsMenuIcon'");
        // The related list, overlay title, about view and settings view are optional. initOverlay
        // relies on them being set by the bind it runs right after inflating the overlay stub.
        target.mRelatedSeriesList = (SeriesListViewImpl) finder.castView((View) finder.findOptionalView(source, R.id.related_series_list, null), R.id.related_series_list, "field 'mRelatedSeriesList'");
        View overlayTitle = (View) finder.findOptionalView(source, R.id.overlay_title, null);
        target.mOverlayTitle = (TextView) finder.castView(overlayTitle, R.id.overlay_title, "field 'mOverlayTitle'");
        // Tapping the overlay title closes the open panel, but only once the title view exists.
        if (overlayTitle != null) {
            overlayTitle.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View v) {
                    target.closeRelatedSeries();
                }
            });
        }
        target.mAboutView = (SeriesDetailAboutView) finder.castView((View) finder.findOptionalView(source, R.id.series_about, null), R.id.series_about, "field 'mAboutView'");
        target.mSettingsView = (SeriesDetailSettingsView) finder.castView((View) finder.findOptionalView(source, R.id.series_settings, null), R.id.series_settings, "field 'mSettingsView'");
        // The color comes from the resources of the source's context on every bind. It is an int,
        // not a view, so unbind leaves it unchanged.
        target.mBodyText1Inverse = finder.getContext(source).getResources().getColor(R.color.body_text_1_inverse);
    }

    /**
     * Nulls only the view fields, so the fragment drops its view references after its view is
     * destroyed. The listeners stay attached to the views themselves.
     */
    public void unbind(T target) {
        target.mTitle = null;
        target.mLogoOverlay = null;
        target.mSeriesImageThumb = null;
        target.mAuthorAndOwner = null;
        target.mSubscribeButton = null;
        target.mSeriesImage = null;
        target.mSearchProgressBar = null;
        target.mSubbscribeStatus = null;
        target.mSettings = null;
        target.mAbout = null;
        target.mSearch = null;
        target.mSearchEditText = null;
        target.mClearSearchTextButton = null;
        target.mSearchContainer = null;
        target.mFetchStatusArchivedTitle = null;
        target.mFetchStatusArchivedExplanation = null;
        target.mFetchStatusArchivedMoreInfo = null;
        target.mArchivedReplacedBy = null;
        target.mSortOrderInfo = null;
        target.mShowPlayedInfo = null;
        target.mLoadingMoreView = null;
        target.mDots = null;
        target.mLoadMoreButton = null;
        target.mSeriesSettingsMenu = null;
        target.mSeriesSettingsMenuIcon = null;
        target.mRelatedSeriesList = null;
        target.mOverlayTitle = null;
        target.mAboutView = null;
        target.mSettingsView = null;
    }
}
