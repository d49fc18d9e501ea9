/*
 * Connects the views of the connection settings screen to the activity. bind looks up each view id
 * in the source, stores it in the matching activity field and attaches click listeners that call
 * the activity's handler methods. unbind clears those fields again. Every lookup is required, so
 * bind must run after the layout is inflated. The field and handler names must match the
 * activity's package-private members, which this class writes directly from the same package.
 */
package fm.player.ui.settings.connection;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Typed on ConnectionSettingsActivity or any subclass, so bind can assign the activity's fields
 * and call its handlers without reflection or casts.
 */
public class ConnectionSettingsActivity$$ViewBinder<T extends fm.player.ui.settings.connection.ConnectionSettingsActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws if the id is absent from source. A layout missing any of
   * these ids therefore fails here rather than later with a null field. The description string
   * names the field and/or method, so the error points at the member involved.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, fm.player.R.id.force_offline, "field 'mTbtnForceOffline'");
    // castView converts the found view to the field's declared type, here SwitchCompat. If the
    // layout holds a view of another type at this id, it throws with the same description.
    target.mTbtnForceOffline = finder.castView(view, fm.player.R.id.force_offline, "field 'mTbtnForceOffline'");
    view = finder.findRequiredView(source, fm.player.R.id.auto_update_interval_row, "field 'mAutoUpdateIntervalRow' and method 'howOftenToUpdate'");
    target.mAutoUpdateIntervalRow = finder.castView(view, fm.player.R.id.auto_update_interval_row, "field 'mAutoUpdateIntervalRow'");
    // The listener goes on the same row view that is stored in the field, so the row is both
    // reachable from the activity and clickable. DebouncingOnClickListener ignores a click that
    // arrives while a previous one is still pending, so a double tap opens one dialog.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.howOftenToUpdate();
        }
      });
    view = finder.findRequiredView(source, fm.player.R.id.auto_update_row, "field 'mAutoUpdateRow' and method 'whenToUpdate'");
    target.mAutoUpdateRow = finder.castView(view, fm.player.R.id.auto_update_row, "field 'mAutoUpdateRow'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.whenToUpdate();
        }
      });
    view = finder.findRequiredView(source, fm.player.R.id.current_setting_when_to_update, "field 'mWhenToUpdate'");
    target.mWhenToUpdate = finder.castView(view, fm.player.R.id.current_setting_when_to_update, "field 'mWhenToUpdate'");
    view = finder.findRequiredView(source, fm.player.R.id.current_setting_how_often_to_update, "field 'mHowOftenToUpdate'");
    target.mHowOftenToUpdate = finder.castView(view, fm.player.R.id.current_setting_how_often_to_update, "field 'mHowOftenToUpdate'");
    view = finder.findRequiredView(source, fm.player.R.id.play_later_opt_in_row, "field 'mPlayLaterOptInRow'");
    // Plain View fields need no cast, so the found view is assigned as it is.
    target.mPlayLaterOptInRow = view;
    view = finder.findRequiredView(source, fm.player.R.id.play_later_opt_in_divider, "field 'mPlayLaterOptInDivider'");
    target.mPlayLaterOptInDivider = view;
    view = finder.findRequiredView(source, fm.player.R.id.sign_in, "field 'mSignIn' and method 'signIn'");
    // sign_in is both stored and clickable, so the activity can toggle its visibility in onResume
    // and also receive the tap.
    target.mSignIn = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.signIn();
        }
      });
    view = finder.findRequiredView(source, fm.player.R.id.account_container, "field 'mAccountContainer'");
    target.mAccountContainer = view;
    view = finder.findRequiredView(source, fm.player.R.id.username_label, "field 'mUserNameLabel'");
    target.mUserNameLabel = finder.castView(view, fm.player.R.id.username_label, "field 'mUserNameLabel'");
    view = finder.findRequiredView(source, fm.player.R.id.profile_public, "field 'mProfilePublic'");
    target.mProfilePublic = finder.castView(view, fm.player.R.id.profile_public, "field 'mProfilePublic'");
    view = finder.findRequiredView(source, fm.player.R.id.change_username, "field 'mChangeUsername' and method 'changeUsername'");
    target.mChangeUsername = finder.castView(view, fm.player.R.id.change_username, "field 'mChangeUsername'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.changeUsername();
        }
      });
    view = finder.findRequiredView(source, fm.player.R.id.profile_visibility_desc, "field 'mProfileVisibilityDesc'");
    target.mProfileVisibilityDesc = finder.castView(view, fm.player.R.id.profile_visibility_desc, "field 'mProfileVisibilityDesc'");
    view = finder.findRequiredView(source, fm.player.R.id.export_subscriptions_desc, "field 'mExportSubscriptionsDescription'");
    target.mExportSubscriptionsDescription = finder.castView(view, fm.player.R.id.export_subscriptions_desc, "field 'mExportSubscriptionsDescription'");
    // From here on the ids only carry a click handler and have no field, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, fm.player.R.id.force_offline_row, "method 'forceOfflineClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.forceOfflineClicked();
        }
      });
    view = finder.findRequiredView(source, fm.player.R.id.opt_in_button, "method 'showSyncPlayLaterConfirmDialog'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showSyncPlayLaterConfirmDialog();
        }
      });
    view = finder.findRequiredView(source, fm.player.R.id.sign_out, "method 'signOut'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.signOut();
        }
      });
    // A tap anywhere on the profile row calls changeProfileVisibility, which works out the new
    // switch state itself rather than relying on the switch toggling.
    view = finder.findRequiredView(source, fm.player.R.id.profile_public_row, "method 'changeProfileVisibility'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.changeProfileVisibility();
        }
      });
    view = finder.findRequiredView(source, fm.player.R.id.export_subscriptions_button, "method 'exportSubscriptions'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.exportSubscriptions();
        }
      });
  }

  /**
   * Nulls every field bound above so the activity no longer refers to the views. The click
   * listeners set in bind stay attached to the views and still refer to the target.
   */
  @Override public void unbind(T target) {
    target.mTbtnForceOffline = null;
    target.mAutoUpdateIntervalRow = null;
    target.mAutoUpdateRow = null;
    target.mWhenToUpdate = null;
    target.mHowOftenToUpdate = null;
    target.mPlayLaterOptInRow = null;
    target.mPlayLaterOptInDivider = null;
    target.mSignIn = null;
    target.mAccountContainer = null;
    target.mUserNameLabel = null;
    target.mProfilePublic = null;
    target.mChangeUsername = null;
    target.mProfileVisibilityDesc = null;
    target.mExportSubscriptionsDescription = null;
  }
}
