/*
 * Connects SyncSchedulingActivity to its layout. bind looks up the required list view for the
 * mList field, and makes the add-time button call addTimeClicked through a debouncing click
 * listener. unbind clears mList so the activity no longer holds that view.
 */
package fm.player.ui.settings.connection;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SyncSchedulingActivity$$ViewBinder<T extends fm.player.ui.settings.connection.SyncSchedulingActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = finder.castView(view, R.id.list, "field 'mList'");
        view = finder.findRequiredView(source, R.id.add_time, "method 'addTimeClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.addTimeClicked();
            }
        });
    }

    @Override public void unbind(T target) {
        target.mList = null;
    }
}
