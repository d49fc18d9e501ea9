/*
 * Wires the About settings screen's views to its activity. bind looks up each required view by id
 * from the source and stores four of them in the target's fields. It also attaches debounced click
 * listeners that forward to eight handler methods on the target. The description string passed
 * with each lookup names the field or method that needs the view, and ButterKnife uses it in the
 * error raised when the view is absent. unbind nulls only the four stored fields; the click
 * listeners remain on the views.
 */
package fm.player.ui.settings.about;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class AboutSettingsActivity$$ViewBinder<T extends AboutSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each block reassigns it before attaching a
    // listener, so each listener goes on the view just found.
    View view;
    view = finder.findRequiredView(source, R.id.about_content, "field 'mAbout'");
    target.mAbout = finder.castView(view, R.id.about_content, "field 'mAbout'");
    // The review and gold plan views serve both as a field and as a click target, hence the
    // combined description.
    view = finder.findRequiredView(source, R.id.review, "field 'mReview' and method 'openReview'");
    target.mReview = finder.castView(view, R.id.review, "field 'mReview'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before it is re-enabled on the
    // main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openReview();
      }
    });
    view = finder.findRequiredView(source, R.id.about_version, "field 'mVersion'");
    target.mVersion = finder.castView(view, R.id.about_version, "field 'mVersion'");
    view = finder.findRequiredView(source, R.id.gold_plan, "field 'mGoldPlan' and method 'goldPlan'");
    target.mGoldPlan = finder.castView(view, R.id.gold_plan, "field 'mGoldPlan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goldPlan();
      }
    });
    // From here on the views only need a click handler and are not kept in any field.
    view = finder.findRequiredView(source, R.id.help_faq, "method 'help'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.help();
      }
    });
    view = finder.findRequiredView(source, R.id.share_app, "method 'shareApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareApp();
      }
    });
    view = finder.findRequiredView(source, R.id.version_history, "method 'versionHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.versionHistory();
      }
    });
    view = finder.findRequiredView(source, R.id.legal_and_privacy, "method 'legalAndPrivacy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.legalAndPrivacy();
      }
    });
    view = finder.findRequiredView(source, R.id.beta_access, "method 'betaAccess'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.betaAccess();
      }
    });
    view = finder.findRequiredView(source, R.id.report_problem, "method 'reportProblem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reportProblem();
      }
    });
  }

  @Override public void unbind(T target) {
    // After this, any use of these fields in the activity sees null.
    target.mAbout = null;
    target.mReview = null;
    target.mVersion = null;
    target.mGoldPlan = null;
  }
}
