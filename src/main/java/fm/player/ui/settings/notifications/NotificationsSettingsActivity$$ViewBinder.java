/*
 * Connects the activity's switch fields and click handlers to views in the given source hierarchy,
 * and clears the fields again on unbind. bind first looks up each required view by id and stores
 * it in the matching field of the target. It then attaches a debouncing click listener to each
 * clickable view, and that listener forwards to one handler method on the target. unbind nulls
 * only the view fields; the click listeners set during bind stay on their views.
 */
package fm.player.ui.settings.notifications;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class NotificationsSettingsActivity$$ViewBinder<T extends fm.player.ui.settings.notifications.NotificationsSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with an exception naming the quoted field when the id is absent from
    // the source, so every id bound here must exist in the inflated layouts. castView then
    // converts the view to the field's declared type.
    target.mTbtnShowWhatsNew = finder.castView((View) finder.findRequiredView(source, R.id.show_whats_new, "field 'mTbtnShowWhatsNew'"), R.id.show_whats_new, "field 'mTbtnShowWhatsNew'");
    target.mNewNotificationsDefault = finder.castView((View) finder.findRequiredView(source, R.id.settings_notifications_default, "field 'mNewNotificationsDefault'"), R.id.settings_notifications_default, "field 'mNewNotificationsDefault'");
    target.mPodcastOfDay = finder.castView((View) finder.findRequiredView(source, R.id.podcast_of_day_notifications, "field 'mPodcastOfDay'"), R.id.podcast_of_day_notifications, "field 'mPodcastOfDay'");
    target.mTbtnKeepNotification = finder.castView((View) finder.findRequiredView(source, R.id.settings_keep_notification, "field 'mTbtnKeepNotification'"), R.id.settings_keep_notification, "field 'mTbtnKeepNotification'");
    target.mTbtnNotificationShowMarkAsPlayed = finder.castView((View) finder.findRequiredView(source, R.id.settings_notification_show_mark_as_played, "field 'mTbtnNotificationShowMarkAsPlayed'"), R.id.settings_notification_show_mark_as_played, "field 'mTbtnNotificationShowMarkAsPlayed'");
    // This field is typed as a plain View, so the lookup result is stored without a castView step.
    target.mPodcastOfDayDescription = (View) finder.findRequiredView(source, R.id.podcast_of_day_notifications_description, "field 'mPodcastOfDayDescription'");
    // One reused local holds each clickable view in turn while its listener is attached.
    View view;
    view = finder.findRequiredView(source, R.id.all_on, "method 'allOn'");
    // DebouncingOnClickListener drops further clicks until the current one has been handled on the
    // main thread, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allOn();
      }
    });
    view = finder.findRequiredView(source, R.id.all_off, "method 'allOff'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allOff();
      }
    });
    // From here the listeners go on the row containers rather than the switches, so tapping
    // anywhere in a row calls the handler, and the handler flips the switch.
    view = finder.findRequiredView(source, R.id.settings_notifications_default_row, "method 'notificationsDefaultRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notificationsDefaultRow();
      }
    });
    view = finder.findRequiredView(source, R.id.show_whats_new_row, "method 'showWhatsNewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showWhatsNewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.podcast_of_day_notifications_row, "method 'podcastOfDayNotificationsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.podcastOfDayNotificationsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.keep_notification_row, "method 'keepNotificationClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.keepNotificationClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.show_notification_mark_as_played_row, "method 'showNotificationMarkAsPlayedClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showNotificationMarkAsPlayedClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // After this, any access to these fields before binding again throws NullPointerException.
    target.mTbtnShowWhatsNew = null;
    target.mNewNotificationsDefault = null;
    target.mPodcastOfDay = null;
    target.mTbtnKeepNotification = null;
    target.mTbtnNotificationShowMarkAsPlayed = null;
    target.mPodcastOfDayDescription = null;
  }
}
