/*
 * Binds the views of the suggestions header into a DiscoverFragment and clears those references
 * again. bind resolves each id against the source view and writes the result into the fragment's
 * package-visible fields. Required views throw when missing, while search, suggested channels,
 * suggestions title and open-catalogue are optional and may be left null. Search and
 * open-catalogue get debounced click listeners that call the fragment's openSearch and
 * openCatalogue. unbind nulls the same fields so a released layout is no longer referenced.
 */
package fm.player.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class DiscoverFragment$$ViewBinder<T extends DiscoverFragment> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// Search is optional, so the click listener is attached only when the layout contains it.
		// DebouncingOnClickListener drops a second click that arrives before the first one has
		// finished dispatching.
		View view = finder.findOptionalView(source, R.id.search, null);
		target.mSearch = view;
		if (view != null) {
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.openSearch();
				}
			});
		}

		// castView checks the found view against the field's declared type and reports the field
		// name when they do not match.
		target.mSeriesCarouselStarred = finder.castView(finder.findRequiredView(source, R.id.series_carousel_starred, "field 'mSeriesCarouselStarred'"), R.id.series_carousel_starred, "field 'mSeriesCarouselStarred'");
		target.mSeriesCarouselRelated = finder.castView(finder.findRequiredView(source, R.id.series_carousel_related, "field 'mSeriesCarouselRelated'"), R.id.series_carousel_related, "field 'mSeriesCarouselRelated'");
		target.mDiscoverPills = finder.castView(finder.findRequiredView(source, R.id.discover_pills, "field 'mDiscoverPills'"), R.id.discover_pills, "field 'mDiscoverPills'");
		target.mCatalogue2ViewContainer = finder.castView(finder.findRequiredView(source, R.id.catalogue2_views_container, "field 'mCatalogue2ViewContainer'"), R.id.catalogue2_views_container, "field 'mCatalogue2ViewContainer'");
		target.mDiscoverCarousels = finder.findRequiredView(source, R.id.discover_carousels, "field 'mDiscoverCarousels'");
		target.mDivider = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
		target.mEpisodesLatestListView = finder.castView(finder.findRequiredView(source, R.id.latest_episodes, "field 'mEpisodesLatestListView'"), R.id.latest_episodes, "field 'mEpisodesLatestListView'");
		target.mSuggestedChannels = finder.castView(finder.findOptionalView(source, R.id.suggested_channels, null), R.id.suggested_channels, "field 'mSuggestedChannels'");
		target.mSuggestionsViewTitle = finder.castView(finder.findOptionalView(source, R.id.suggestions_title, null), R.id.suggestions_title, "field 'mSuggestionsViewTitle'");
		// The found view is kept in a local variable so that the listener is attached to the same
		// optional view that was stored in mOpenCatalogue.
		view = finder.findOptionalView(source, R.id.suggestions_open_catalogue, null);
		target.mOpenCatalogue = finder.castView(view, R.id.suggestions_open_catalogue, "field 'mOpenCatalogue'");
		if (view != null) {
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.openCatalogue();
				}
			});
		}
	}

	@Override
	public void unbind(T target) {
		// Every field that bind sets is cleared here, including the optional ones that may already
		// be null.
		target.mSearch = null;
		target.mSeriesCarouselStarred = null;
		target.mSeriesCarouselRelated = null;
		target.mDiscoverPills = null;
		target.mCatalogue2ViewContainer = null;
		target.mDiscoverCarousels = null;
		target.mDivider = null;
		target.mEpisodesLatestListView = null;
		target.mSuggestedChannels = null;
		target.mSuggestionsViewTitle = null;
		target.mOpenCatalogue = null;
	}
}
