/*
 * Connects the five radio buttons of the headset action dialog layout to the fragment's fields. A
 * click on any of them is routed to the single optionChanged method, which decides the action from
 * whichever button is checked. bind requires the inflated layout as source, since every view is
 * looked up as required. unbind nulls all five fields so the fragment stops referencing the views.
 */
package fm.player.ui.settings.playback;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class HeadsetActionSettingDialogFragment$$ViewBinder<T extends HeadsetActionSettingDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing. The description, naming the field and
        // optionChanged, appears only in that error.
        view = finder.findRequiredView(source, R.id.none, "field 'mNone' and method 'optionChanged'");
        target.mNone = finder.castView(view, R.id.none, "field 'mNone'");
        // Each of the five listeners calls the same method. Debouncing drops a second click that
        // arrives before the first is handled, so a double tap saves and dismisses only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.optionChanged();
            }
        });
        view = finder.findRequiredView(source, R.id.jump_forward, "field 'mForward' and method 'optionChanged'");
        target.mForward = finder.castView(view, R.id.jump_forward, "field 'mForward'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.optionChanged();
            }
        });
        view = finder.findRequiredView(source, R.id.jump_back, "field 'mBackward' and method 'optionChanged'");
        target.mBackward = finder.castView(view, R.id.jump_back, "field 'mBackward'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.optionChanged();
            }
        });
        view = finder.findRequiredView(source, R.id.next, "field 'mNext' and method 'optionChanged'");
        target.mNext = finder.castView(view, R.id.next, "field 'mNext'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.optionChanged();
            }
        });
        view = finder.findRequiredView(source, R.id.previous, "field 'mPrevious' and method 'optionChanged'");
        target.mPrevious = finder.castView(view, R.id.previous, "field 'mPrevious'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.optionChanged();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are reset; the click listeners from bind stay attached to the views.
        target.mNone = null;
        target.mForward = null;
        target.mBackward = null;
        target.mNext = null;
        target.mPrevious = null;
    }
}
