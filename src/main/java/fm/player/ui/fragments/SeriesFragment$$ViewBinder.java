/*
 * Looks up each annotated view of a SeriesFragment inside a source view and stores it in the
 * fragment's matching field, then clears those fields on unbind. bind uses the finder's required
 * lookup, so a layout lacking any listed id fails with an error naming the field. Three of the
 * views also get click listeners that call back into the fragment's hide, show and explore
 * methods. unbind is meant to follow bind for the same target, so the fragment drops its view
 * references.
 */
package fm.player.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SeriesFragment$$ViewBinder<T extends fm.player.ui.fragments.SeriesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Carousel and category fields are cast to their declared types; the plain View fields further
    // down are assigned without a cast.
    view = finder.findRequiredView(source, R.id.category_suggestions, "field 'mCategorySuggestions'");
    target.mCategorySuggestions = finder.castView(view, R.id.category_suggestions, "field 'mCategorySuggestions'");
    view = finder.findRequiredView(source, R.id.popular, "field 'mSuggestionsPopular'");
    target.mSuggestionsPopular = finder.castView(view, R.id.popular, "field 'mSuggestionsPopular'");
    view = finder.findRequiredView(source, R.id.trending, "field 'mSuggestionsTrending'");
    target.mSuggestionsTrending = finder.castView(view, R.id.trending, "field 'mSuggestionsTrending'");
    view = finder.findRequiredView(source, R.id.random, "field 'mSuggestionsRandomChannel'");
    target.mSuggestionsRandomChannel = finder.castView(view, R.id.random, "field 'mSuggestionsRandomChannel'");
    view = finder.findRequiredView(source, R.id.hide_suggestions, "field 'mSuggestionsHide' and method 'hideSuggestions'");
    target.mSuggestionsHide = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap runs
    // hideSuggestions once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideSuggestions();
      }
    });
    view = finder.findRequiredView(source, R.id.show_suggestions, "field 'mSuggestionsShow' and method 'showSuggestions'");
    target.mSuggestionsShow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSuggestions();
      }
    });
    view = finder.findRequiredView(source, R.id.explore_topics, "field 'mSuggestionsExploreTopics' and method 'exploreTopics'");
    target.mSuggestionsExploreTopics = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exploreTopics();
      }
    });
    view = finder.findRequiredView(source, R.id.suggestions_title, "field 'mSuggestionsTitle'");
    target.mSuggestionsTitle = view;
    view = finder.findRequiredView(source, R.id.suggestions_content_container, "field 'mSuggestionsContentContainer'");
    target.mSuggestionsContentContainer = view;
  }

  @Override
  public void unbind(T target) {
    // Clears every reference set in bind; the click listeners attached there stay on the views
    // themselves.
    target.mCategorySuggestions = null;
    target.mSuggestionsPopular = null;
    target.mSuggestionsTrending = null;
    target.mSuggestionsRandomChannel = null;
    target.mSuggestionsHide = null;
    target.mSuggestionsShow = null;
    target.mSuggestionsExploreTopics = null;
    target.mSuggestionsTitle = null;
    target.mSuggestionsContentContainer = null;
  }
}
