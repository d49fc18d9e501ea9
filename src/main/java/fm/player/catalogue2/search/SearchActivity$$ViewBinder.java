/*
 * Binds a SearchActivity's four tab title TextViews and wires its four tab containers to the
 * activity's tab-selection methods, on top of what the parent catalogue binder binds. bind calls
 * the parent first, then looks up each view with findRequiredView, passing a description of the
 * field or method that needs it. unbind reverses only the field part, clearing the four title
 * references after the parent clears its own. The click listeners are not removed in unbind.
 */
package fm.player.catalogue2.search;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;
import fm.player.catalogue2.CatalogueNewActivity$$ViewBinder;

public class SearchActivity$$ViewBinder<T extends SearchActivity> extends CatalogueNewActivity$$ViewBinder<T> {
    /**
     * Title views are cast to the field type, while the click targets are separate container ids,
     * so tapping anywhere on a tab runs its handler.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent binding runs first, so the parent's fields are set before any of this class's
        // views are looked up.
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails when the id is missing from the inflated layout, and the quoted
        // text names which field or method needed it.
        view = finder.findRequiredView(source, R.id.tab_topics_title, "field 'mTabTopicsTitle'");
        target.mTabTopicsTitle = finder.castView(view, R.id.tab_topics_title, "field 'mTabTopicsTitle'");
        view = finder.findRequiredView(source, R.id.tab_subscribed_title, "field 'mTabSubscribedTitle'");
        target.mTabSubscribedTitle = finder.castView(view, R.id.tab_subscribed_title, "field 'mTabSubscribedTitle'");
        view = finder.findRequiredView(source, R.id.tab_series_title, "field 'mTabSeriesTitle'");
        target.mTabSeriesTitle = finder.castView(view, R.id.tab_series_title, "field 'mTabSeriesTitle'");
        view = finder.findRequiredView(source, R.id.tab_episodes_tile, "field 'mTabEpisodesTitle'");
        target.mTabEpisodesTitle = finder.castView(view, R.id.tab_episodes_tile, "field 'mTabEpisodesTitle'");
        // Each container gets a ButterKnife DebouncingOnClickListener that forwards to one
        // package-visible select method on the activity, so those methods must stay visible to
        // this package.
        view = finder.findRequiredView(source, R.id.tab_topics, "method 'selectTopics'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.selectTopics();
            }
        });
        view = finder.findRequiredView(source, R.id.tab_subscribed, "method 'selectSubscribed'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.selectSubscribed();
            }
        });
        view = finder.findRequiredView(source, R.id.tab_series, "method 'selectSeries'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.selectSeries();
            }
        });
        view = finder.findRequiredView(source, R.id.tab_episodes, "method 'selectEpisodes'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.selectEpisodes();
            }
        });
    }

    /**
     * Clears only the title fields; the four container click listeners stay attached to their
     * views.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.mTabTopicsTitle = null;
        target.mTabSubscribedTitle = null;
        target.mTabSeriesTitle = null;
        target.mTabEpisodesTitle = null;
    }
}
