/*
 * Looks up each view of the report-problem screen by id, casts it to its field's type and stores
 * it on the target. It also attaches debounced click listeners that call the target's send,
 * clearText, viewLogs, viewSettings and viewContainerUp methods. bind must run after the layout is
 * set, because every lookup is required. unbind only nulls the fields and leaves the listeners
 * attached.
 */
package fm.player.ui.settings.about;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class ReportProblemActivity$$ViewBinder<T extends fm.player.ui.settings.about.ReportProblemActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with an error naming the field when the id is absent from the layout,
    // so every id here must exist in the inflated layout. mToolbarContainer and mViewContainer are
    // plain View fields and need no cast.
    target.mToolbarContainer = finder.findRequiredView(source, R.id.toolbar_container, "field 'mToolbarContainer'");
    target.mProblemDescription = finder.castView(finder.findRequiredView(source, R.id.problem_description, "field 'mProblemDescription'"), R.id.problem_description, "field 'mProblemDescription'");
    target.mLogs = finder.castView(finder.findRequiredView(source, R.id.logs_list, "field 'mLogs'"), R.id.logs_list, "field 'mLogs'");
    target.mSettings = finder.castView(finder.findRequiredView(source, R.id.settings_list, "field 'mSettings'"), R.id.settings_list, "field 'mSettings'");
    target.mIncludeLogs = finder.castView(finder.findRequiredView(source, R.id.include_logs, "field 'mIncludeLogs'"), R.id.include_logs, "field 'mIncludeLogs'");
    target.mIncludeDB = finder.castView(finder.findRequiredView(source, R.id.include_db, "field 'mIncludeDB'"), R.id.include_db, "field 'mIncludeDB'");
    target.mIncludeSettings = finder.castView(finder.findRequiredView(source, R.id.include_settings, "field 'mIncludeSettings'"), R.id.include_settings, "field 'mIncludeSettings'");
    View view;
    // A single lookup serves both the mSend field and its click listener, which is why the
    // description string names both.
    view = finder.findRequiredView(source, R.id.send, "field 'mSend' and method 'send'");
    target.mSend = finder.castView(view, R.id.send, "field 'mSend'");
    // DebouncingOnClickListener drops further clicks until the current one has been dispatched, so
    // a quick double tap calls send once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.send();
      }
    });
    target.mProgress = finder.castView(finder.findRequiredView(source, R.id.progressBar, "field 'mProgress'"), R.id.progressBar, "field 'mProgress'");
    target.mProgressLoadingLogs = finder.castView(finder.findRequiredView(source, R.id.progressBar2, "field 'mProgressLoadingLogs'"), R.id.progressBar2, "field 'mProgressLoadingLogs'");
    target.mViewContainer = finder.findRequiredView(source, R.id.view_container, "field 'mViewContainer'");
    // The clear_text, view_logs, view_settings and view_container_up views have no fields; they
    // are looked up only to attach listeners, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.clear_text, "method 'clearText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clearText();
      }
    });
    view = finder.findRequiredView(source, R.id.view_logs, "method 'viewLogs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.viewLogs();
      }
    });
    view = finder.findRequiredView(source, R.id.view_settings, "method 'viewSettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.viewSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.view_container_up, "method 'viewContainerUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.viewContainerUp();
      }
    });
  }

  /**
   * Nulls every field that bind set, so the target stops holding the views; the click listeners
   * stay on the views.
   */
  @Override public void unbind(T target) {
    target.mToolbarContainer = null;
    target.mProblemDescription = null;
    target.mLogs = null;
    target.mSettings = null;
    target.mIncludeLogs = null;
    target.mIncludeDB = null;
    target.mIncludeSettings = null;
    target.mSend = null;
    target.mProgress = null;
    target.mProgressLoadingLogs = null;
    target.mViewContainer = null;
  }
}
