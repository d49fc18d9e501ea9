/*
 * Connects the settings activity's fields and click handlers to the views of an inflated layout.
 * bind looks up every required view by id, casts it to the type of the matching field, and for
 * clickable entries attaches a listener that forwards the click to a method on the target. Some
 * ids get both a field and a handler, and some get only a handler. bind must run before the
 * activity touches any bound field, and unbind drops those field references once the views are no
 * longer needed.
 */
package fm.player.ui.settings.experimental;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * T is bounded by the activity, so one binder serves the activity and any subclass that keeps
 * these fields and handler methods.
 */
public class ExperimentalSettingsActivity$$ViewBinder<T extends ExperimentalSettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder hides how views are searched in the source object. findRequiredView throws when an
   * id is missing from the layout, and its last argument names the field or method in that error,
   * so a layout without any of these ids fails here rather than later with a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each listener captures the final target, not this
    // variable, so reassigning view afterwards does not change what a listener calls.
    View view;
    view = finder.findRequiredView(source, R.id.log_response_headers, "field 'mLogResponseHeaders'");
    // castView checks the found view against the field's declared type (a CheckBox here) and
    // throws with the given description on a mismatch, so changing a widget type in the layout
    // must be matched in the activity.
    target.mLogResponseHeaders = finder.castView(view, R.id.log_response_headers, "field 'mLogResponseHeaders'");
    view = finder.findRequiredView(source, R.id.display_image_source, "field 'mDisplayImageSource'");
    target.mDisplayImageSource = finder.castView(view, R.id.display_image_source, "field 'mDisplayImageSource'");
    view = finder.findRequiredView(source, R.id.update_interval_3mins, "field 'mExperimentalUpdateInterval'");
    target.mExperimentalUpdateInterval = finder.castView(view, R.id.update_interval_3mins, "field 'mExperimentalUpdateInterval'");
    view = finder.findRequiredView(source, R.id.use_experimantal_hostname, "field 'mUseExperimentalHostname'");
    target.mUseExperimentalHostname = finder.castView(view, R.id.use_experimantal_hostname, "field 'mUseExperimentalHostname'");
    view = finder.findRequiredView(source, R.id.use_candidate, "field 'mUseCandidate'");
    target.mUseCandidate = finder.castView(view, R.id.use_candidate, "field 'mUseCandidate'");
    view = finder.findRequiredView(source, R.id.disable_shared_transitions, "field 'mDisableSharedTransitions'");
    target.mDisableSharedTransitions = finder.castView(view, R.id.disable_shared_transitions, "field 'mDisableSharedTransitions'");
    // The description names both the field and the method because this one view feeds the mAskRate
    // field and the askRate click handler.
    view = finder.findRequiredView(source, R.id.ask_rate, "field 'mAskRate' and method 'askRate'");
    target.mAskRate = finder.castView(view, R.id.ask_rate, "field 'mAskRate'");
    // ButterKnife's debouncing listener ignores a second click that arrives before its posted
    // reset runs, so a quick double tap triggers the action only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // target is a final parameter, which lets the anonymous listener call back into the
        // activity after bind returns.
        target.askRate();
      }
    });
    view = finder.findRequiredView(source, R.id.backup_text, "field 'mBackupText'");
    target.mBackupText = finder.castView(view, R.id.backup_text, "field 'mBackupText'");
    view = finder.findRequiredView(source, R.id.hostname, "field 'mExperimentalHostname'");
    target.mExperimentalHostname = finder.castView(view, R.id.hostname, "field 'mExperimentalHostname'");
    view = finder.findRequiredView(source, R.id.experimental_settings, "field 'mExperimentalSettings'");
    // The field is typed as a plain View, so no cast is needed and any widget with this id
    // satisfies it.
    target.mExperimentalSettings = view;
    view = finder.findRequiredView(source, R.id.hostnames_spinner, "field 'mHostnamesSpinner'");
    target.mHostnamesSpinner = finder.castView(view, R.id.hostnames_spinner, "field 'mHostnamesSpinner'");
    view = finder.findRequiredView(source, R.id.file_path, "field 'mFilePath'");
    target.mFilePath = finder.castView(view, R.id.file_path, "field 'mFilePath'");
    view = finder.findRequiredView(source, R.id.user_agent, "field 'mUserAgent'");
    target.mUserAgent = finder.castView(view, R.id.user_agent, "field 'mUserAgent'");
    // Same pattern as the ask_rate entry: the Button is stored in a field and its click opens the
    // locale menu.
    view = finder.findRequiredView(source, R.id.change_locale, "field 'mChangeLocale' and method 'changeLocale'");
    target.mChangeLocale = finder.castView(view, R.id.change_locale, "field 'mChangeLocale'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.changeLocale();
      }
    });
    view = finder.findRequiredView(source, R.id.ads_on, "field 'mAdsOn'");
    target.mAdsOn = finder.castView(view, R.id.ads_on, "field 'mAdsOn'");
    // The checkbox's own toggle happens before this click handler runs, so newUi reads the already
    // changed checked state.
    view = finder.findRequiredView(source, R.id.new_ui, "field 'mNewUi' and method 'newUi'");
    target.mNewUi = finder.castView(view, R.id.new_ui, "field 'mNewUi'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.newUi();
      }
    });
    view = finder.findRequiredView(source, R.id.experimental_disable_gold, "field 'mDisableGoldPlan'");
    target.mDisableGoldPlan = finder.castView(view, R.id.experimental_disable_gold, "field 'mDisableGoldPlan'");
    // Handler-only binding: nothing is stored on the target, and the view is used just to attach
    // the listener.
    view = finder.findRequiredView(source, R.id.take_subscription_screenshots, "method 'takeSubscriptionScreenshots'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.takeSubscriptionScreenshots();
      }
    });
    view = finder.findRequiredView(source, R.id.take_play_store_phone_screenshots, "method 'takePlayStoreScreenshots'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.takePlayStoreScreenshots();
      }
    });
    view = finder.findRequiredView(source, R.id.take_play_store_seven_inch_screenshots, "method 'takePlayStoreSevenInchScreenshots'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.takePlayStoreSevenInchScreenshots();
      }
    });
    view = finder.findRequiredView(source, R.id.take_play_store_ten_inch_screenshots, "method 'takePlayStoreTenInchScreenshots'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.takePlayStoreTenInchScreenshots();
      }
    });
    // Both this handler and the test_exception one throw on the main thread, so the debounce
    // matters little: the first click ends the process.
    view = finder.findRequiredView(source, R.id.force_exception, "method 'forceException'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.forceException();
      }
    });
    view = finder.findRequiredView(source, R.id.send_sync_logs, "method 'sendSyncLogs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.sendSyncLogs();
      }
    });
    view = finder.findRequiredView(source, R.id.test_exception, "method 'testException'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.testException();
      }
    });
    view = finder.findRequiredView(source, R.id.restore_history, "method 'restoreHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.restoreHistory();
      }
    });
    view = finder.findRequiredView(source, R.id.open_downloads, "method 'openDownloads'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.openDownloads();
      }
    });
    // The activity hides this view in afterViews, but because the lookup is required, the id must
    // still exist in the layout.
    view = finder.findRequiredView(source, R.id.test_queries, "method 'testQueries'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.testQueries();
      }
    });
    view = finder.findRequiredView(source, R.id.browser_login, "method 'googleBrowserLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.googleBrowserLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.make_download_errors, "method 'makeDownloadErrors'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.makeDownloadErrors();
      }
    });
    view = finder.findRequiredView(source, R.id.test_notifications, "method 'testNotifications'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.testNotifications();
      }
    });
    view = finder.findRequiredView(source, R.id.reset_chromecast_intro, "method 'resetChromecastIntro'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.resetChromecastIntro();
      }
    });
    // The click only opens a confirmation dialog; the destructive reset runs from that dialog's
    // positive button.
    view = finder.findRequiredView(source, R.id.reset_application, "method 'resetApplication'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.resetApplication();
      }
    });
    view = finder.findRequiredView(source, R.id.delete_session, "method 'deleteSession'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.deleteSession();
      }
    });
    view = finder.findRequiredView(source, R.id.test_experiment, "method 'showExperimentsDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showExperimentsDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.export_db, "method 'exportDatabase'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.exportDatabase();
      }
    });
    view = finder.findRequiredView(source, R.id.share_db, "method 'shareDatabase'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.shareDatabase();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views and
   * still hold the target.
   */
  @Override public void unbind(T target) {
    target.mLogResponseHeaders = null;
    target.mDisplayImageSource = null;
    target.mExperimentalUpdateInterval = null;
    target.mUseExperimentalHostname = null;
    target.mUseCandidate = null;
    target.mDisableSharedTransitions = null;
    target.mAskRate = null;
    target.mBackupText = null;
    target.mExperimentalHostname = null;
    target.mExperimentalSettings = null;
    target.mHostnamesSpinner = null;
    target.mFilePath = null;
    target.mUserAgent = null;
    target.mChangeLocale = null;
    target.mAdsOn = null;
    target.mNewUi = null;
    target.mDisableGoldPlan = null;
  }
}
