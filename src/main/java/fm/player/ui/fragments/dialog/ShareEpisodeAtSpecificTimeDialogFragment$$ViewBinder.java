/*
 * Wires a ShareEpisodeAtSpecificTimeDialogFragment to its inflated layout. bind looks up each
 * required view by id, stores it in the matching fragment field, attaches a debounced click
 * handler that calls showMoreLess, and loads the two show-more/show-less labels from resources.
 * unbind later clears the view fields so the fragment no longer points into the old view
 * hierarchy.
 */
package fm.player.ui.fragments.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Binds the views, strings and click listener of ShareEpisodeAtSpecificTimeDialogFragment.
 */
public class ShareEpisodeAtSpecificTimeDialogFragment$$ViewBinder<T extends ShareEpisodeAtSpecificTimeDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent, so the
        // layout must contain every id bound here.
        view = (View) finder.findRequiredView(source, R.id.start_label, "field 'mStartLabel'");
        target.mStartLabel = finder.castView(view, R.id.start_label, "field 'mStartLabel'");

        view = (View) finder.findRequiredView(source, R.id.start_input, "field 'mStartInput'");
        target.mStartInput = finder.castView(view, R.id.start_input, "field 'mStartInput'");

        view = (View) finder.findRequiredView(source, R.id.start_at_checkbox, "field 'mShareTimeCheckbox'");
        target.mShareTimeCheckbox = finder.castView(view, R.id.start_at_checkbox, "field 'mShareTimeCheckbox'");

        view = (View) finder.findRequiredView(source, R.id.row_1, "field 'mShareOptionsRow1'");
        target.mShareOptionsRow1 = finder.castView(view, R.id.row_1, "field 'mShareOptionsRow1'");

        view = (View) finder.findRequiredView(source, R.id.row_2, "field 'mShareOptionsRow2'");
        target.mShareOptionsRow2 = finder.castView(view, R.id.row_2, "field 'mShareOptionsRow2'");

        // This one view serves as both a bound field and a click target, so the lookup description
        // names both.
        view = (View) finder.findRequiredView(source, R.id.show_more_less, "field 'mShowMoreLess' and method 'showMoreLess'");
        target.mShowMoreLess = finder.castView(view, R.id.show_more_less, "field 'mShowMoreLess'");
        // The debouncing listener drops rapid repeat taps before forwarding a click to
        // showMoreLess.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showMoreLess();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.more_container, "field 'mMoreContainer'");
        target.mMoreContainer = finder.castView(view, R.id.more_container, "field 'mMoreContainer'");

        // The labels are read from the source's context, so they follow its current resources.
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        target.tShowMore = res.getString(R.string.share_show_more_options);
        target.tShowLess = res.getString(R.string.share_show_less_options);
     }

    @Override
    public void unbind(T target) {
                // Only view fields are cleared; tShowMore and tShowLess hold plain strings and
                // stay set.
                target.mStartLabel = null;
                target.mStartInput = null;
                target.mShareTimeCheckbox = null;
                target.mShareOptionsRow1 = null;
                target.mShareOptionsRow2 = null;
                target.mShowMoreLess = null;
                target.mMoreContainer = null;
     }
}
