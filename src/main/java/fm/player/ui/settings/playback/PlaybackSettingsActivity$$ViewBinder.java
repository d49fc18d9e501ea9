/*
 * Connects the playback settings layout to its activity. bind looks up each view by resource id,
 * casts it to the type of the matching activity field and stores it there. It also attaches click
 * listeners that forward row taps to the activity's handler methods. The activity runs this during
 * ButterKnife.bind(this), right after setContentView, so every id used here must exist in the
 * inflated layout at that moment. unbind undoes only the field half by nulling the stored
 * references; the click listeners stay attached to their views.
 */
package fm.player.ui.settings.playback;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Generic over T so the same binder also serves subclasses of the activity. It reads and writes
 * fields of T and calls methods of T directly, so none of those members can be private, and
 * renaming one on the activity means changing this class as well.
 */
public class PlaybackSettingsActivity$$ViewBinder<T extends PlaybackSettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Works through the layout one view at a time. findRequiredView throws when an id is absent, and
   * castView throws when the view's class does not fit the field; both errors carry the
   * description string. Either failure stops binding partway, leaving the fields assigned before
   * it set and the rest null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup. Each listener below captures target, not view, so reassigning view
    // afterwards has no effect on listeners already created.
    View view;
    // Pattern for each typed field: locate the view, then cast it to the declared field type (a
    // SwitchCompat here). The same id and description go to both calls, so either error names this
    // field.
    view = finder.findRequiredView(source, R.id.settings_continuous_play_mode, "field 'mTbtnContinuousPlay'");
    target.mTbtnContinuousPlay = finder.castView(view, R.id.settings_continuous_play_mode, "field 'mTbtnContinuousPlay'");
    view = finder.findRequiredView(source, R.id.settings_stream_warning, "field 'mStreamWarning'");
    target.mStreamWarning = finder.castView(view, R.id.settings_stream_warning, "field 'mStreamWarning'");
    view = finder.findRequiredView(source, R.id.settings_control_forward_back, "field 'mTbtnControlForwardBack'");
    target.mTbtnControlForwardBack = finder.castView(view, R.id.settings_control_forward_back, "field 'mTbtnControlForwardBack'");
    // Divider fields are declared as plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.settings_bluetooth_actions_divider, "field 'mBluetoothActionsDivider'");
    target.mBluetoothActionsDivider = view;
    // This view is separate from current_setting_bluetooth_actions, which is bound further down to
    // mBluetoothActions; swapping the two ids would put text into the wrong view.
    view = finder.findRequiredView(source, R.id.bluetooth_actions, "field 'mBluetoothActionsTextView'");
    target.mBluetoothActionsTextView = finder.castView(view, R.id.bluetooth_actions, "field 'mBluetoothActionsTextView'");
    view = finder.findRequiredView(source, R.id.settings_play_over_transient, "field 'mTbtnPlayOverTransient'");
    target.mTbtnPlayOverTransient = finder.castView(view, R.id.settings_play_over_transient, "field 'mTbtnPlayOverTransient'");
    view = finder.findRequiredView(source, R.id.settings_control_forward_back_title, "field 'mControlForwardBackTitle'");
    target.mControlForwardBackTitle = finder.castView(view, R.id.settings_control_forward_back_title, "field 'mControlForwardBackTitle'");
    view = finder.findRequiredView(source, R.id.skip_rewind_duration_label, "field 'mSkipRewindDurationLabel'");
    target.mSkipRewindDurationLabel = finder.castView(view, R.id.skip_rewind_duration_label, "field 'mSkipRewindDurationLabel'");
    view = finder.findRequiredView(source, R.id.skip_forward_duration_label, "field 'mSkipForwardDurationLabel'");
    target.mSkipForwardDurationLabel = finder.castView(view, R.id.skip_forward_duration_label, "field 'mSkipForwardDurationLabel'");
    // The current_setting_* views hold the value text that the activity's loadSettings writes for
    // each option row.
    view = finder.findRequiredView(source, R.id.current_setting_when_continuous_play, "field 'mWhenContinuousPlay'");
    target.mWhenContinuousPlay = finder.castView(view, R.id.current_setting_when_continuous_play, "field 'mWhenContinuousPlay'");
    view = finder.findRequiredView(source, R.id.current_setting_open_fullscreen_player, "field 'mOpenFullScreenPlayer'");
    target.mOpenFullScreenPlayer = finder.castView(view, R.id.current_setting_open_fullscreen_player, "field 'mOpenFullScreenPlayer'");
    view = finder.findRequiredView(source, R.id.current_setting_custom_audio_player, "field 'mCustomAudioPlayer'");
    target.mCustomAudioPlayer = finder.castView(view, R.id.current_setting_custom_audio_player, "field 'mCustomAudioPlayer'");
    view = finder.findRequiredView(source, R.id.current_setting_wired_headphone_actions, "field 'mWiredHeadphoneActions'");
    target.mWiredHeadphoneActions = finder.castView(view, R.id.current_setting_wired_headphone_actions, "field 'mWiredHeadphoneActions'");
    view = finder.findRequiredView(source, R.id.current_setting_bluetooth_actions, "field 'mBluetoothActions'");
    target.mBluetoothActions = finder.castView(view, R.id.current_setting_bluetooth_actions, "field 'mBluetoothActions'");
    view = finder.findRequiredView(source, R.id.current_setting_skip_rewind_duration, "field 'mSkipRewindDuration'");
    target.mSkipRewindDuration = finder.castView(view, R.id.current_setting_skip_rewind_duration, "field 'mSkipRewindDuration'");
    view = finder.findRequiredView(source, R.id.current_setting_skip_forward_duration, "field 'mSkipForwardDuration'");
    target.mSkipForwardDuration = finder.castView(view, R.id.current_setting_skip_forward_duration, "field 'mSkipForwardDuration'");
    // Rows that are both a field and a click target get a combined description, so a missing-view
    // error names both the field and the handler that depend on the row.
    view = finder.findRequiredView(source, R.id.when_continuous_play_row, "field 'mWhenContinuousPlayRow' and method 'whenContinuousPlayDialog'");
    target.mWhenContinuousPlayRow = finder.castView(view, R.id.when_continuous_play_row, "field 'mWhenContinuousPlayRow'");
    // DebouncingOnClickListener ignores further clicks until it re-arms on a later main-thread
    // pass, so a fast double tap on a row runs its handler, and opens its dialog, only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // p0 is not passed on, because every handler on the activity takes no arguments.
      @Override public void doClick(View p0) {
        target.whenContinuousPlayDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.fullscreen_player_lock_options_row_divider, "field 'mFullScreenPlayerLockOptionsDivider'");
    target.mFullScreenPlayerLockOptionsDivider = view;
    // This row is bound and wired here even though the activity always hides it in afterViews; its
    // id still has to exist in the layout, or binding fails.
    view = finder.findRequiredView(source, R.id.fullscreen_player_lock_options_row, "field 'mFullScreenPlayerLockOptions' and method 'openFullScreenPlayerLockOptionsDialog'");
    target.mFullScreenPlayerLockOptions = finder.castView(view, R.id.fullscreen_player_lock_options_row, "field 'mFullScreenPlayerLockOptions'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openFullScreenPlayerLockOptionsDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.fullscreen_player_lock_options_value, "field 'mFullScreenPlayerLockOptionsValue'");
    target.mFullScreenPlayerLockOptionsValue = finder.castView(view, R.id.fullscreen_player_lock_options_value, "field 'mFullScreenPlayerLockOptionsValue'");
    // The three headset-action groups below share one shape: a divider as a plain View, a row as a
    // field plus a click handler, and a value text as a field. The activity hides all of them
    // together when Features.playback is false.
    view = finder.findRequiredView(source, R.id.headset_action_play_pause_divider, "field 'mHeadsetActionPlayPauseDivider'");
    target.mHeadsetActionPlayPauseDivider = view;
    view = finder.findRequiredView(source, R.id.headset_action_play_pause_row, "field 'mHeadsetActionPlayPauseRow' and method 'showPlayPauseActionSettingDialog'");
    target.mHeadsetActionPlayPauseRow = finder.castView(view, R.id.headset_action_play_pause_row, "field 'mHeadsetActionPlayPauseRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showPlayPauseActionSettingDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.headset_action_play_pause_value, "field 'mHeadsetActionPlayPauseValue'");
    target.mHeadsetActionPlayPauseValue = finder.castView(view, R.id.headset_action_play_pause_value, "field 'mHeadsetActionPlayPauseValue'");
    view = finder.findRequiredView(source, R.id.headset_action_next_prev_divider, "field 'mHeadsetActionNextPrevDivider'");
    target.mHeadsetActionNextPrevDivider = view;
    // Same handler shape as the play/pause row; the activity tells the three apart only by which
    // handler runs.
    view = finder.findRequiredView(source, R.id.headset_action_next_prev_row, "field 'mHeadsetActionNextPrevRow' and method 'showNextPrevActionSettingDialog'");
    target.mHeadsetActionNextPrevRow = finder.castView(view, R.id.headset_action_next_prev_row, "field 'mHeadsetActionNextPrevRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showNextPrevActionSettingDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.headset_action_next_prev_value, "field 'mHeadsetActionNextPrevValue'");
    target.mHeadsetActionNextPrevValue = finder.castView(view, R.id.headset_action_next_prev_value, "field 'mHeadsetActionNextPrevValue'");
    view = finder.findRequiredView(source, R.id.headset_action_prev_next_divider, "field 'mHeadsetActionPrevNextDivider'");
    target.mHeadsetActionPrevNextDivider = view;
    view = finder.findRequiredView(source, R.id.headset_action_prev_next_row, "field 'mHeadsetActionPrevNextRow' and method 'showPrevNextActionSettingDialog'");
    target.mHeadsetActionPrevNextRow = finder.castView(view, R.id.headset_action_prev_next_row, "field 'mHeadsetActionPrevNextRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showPrevNextActionSettingDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.headset_action_prev_next_value, "field 'mHeadsetActionPrevNextValue'");
    target.mHeadsetActionPrevNextValue = finder.castView(view, R.id.headset_action_prev_next_value, "field 'mHeadsetActionPrevNextValue'");
    // Section title stored so the activity can hide the whole sleep-timer block, rather than just
    // its rows.
    view = finder.findRequiredView(source, R.id.section_sleep_timer_title, "field 'mSectionSleepTimerTitle'");
    target.mSectionSleepTimerTitle = finder.castView(view, R.id.section_sleep_timer_title, "field 'mSectionSleepTimerTitle'");
    view = finder.findRequiredView(source, R.id.sleep_timer_shake_to_extend_row, "field 'mSleepTimerShakeToExtendRow' and method 'sleepTimerShakeToExtendClicked'");
    target.mSleepTimerShakeToExtendRow = finder.castView(view, R.id.sleep_timer_shake_to_extend_row, "field 'mSleepTimerShakeToExtendRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sleepTimerShakeToExtendClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep_timer_shake_to_extend_value, "field 'mSleepTimerShakeToExtendValue'");
    target.mSleepTimerShakeToExtendValue = finder.castView(view, R.id.sleep_timer_shake_to_extend_value, "field 'mSleepTimerShakeToExtendValue'");
    view = finder.findRequiredView(source, R.id.sleep_timer_how_long_to_extend_divider, "field 'mSleepTimerHowLongToExtendDivider'");
    target.mSleepTimerHowLongToExtendDivider = view;
    // Whether this listener receives taps depends on the enabled state the activity sets on the
    // row, based on whether the stored shake-to-extend value is 0.
    view = finder.findRequiredView(source, R.id.sleep_timer_how_long_to_extend_row, "field 'mSleepTimerHowLongToExtendRow' and method 'sleepTimerHowLongToExtendClicked'");
    target.mSleepTimerHowLongToExtendRow = finder.castView(view, R.id.sleep_timer_how_long_to_extend_row, "field 'mSleepTimerHowLongToExtendRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sleepTimerHowLongToExtendClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep_timer_how_long_to_extend_title, "field 'mSleepTimerHowLongToExtendTitle'");
    target.mSleepTimerHowLongToExtendTitle = finder.castView(view, R.id.sleep_timer_how_long_to_extend_title, "field 'mSleepTimerHowLongToExtendTitle'");
    view = finder.findRequiredView(source, R.id.sleep_timer_how_long_to_extend_value, "field 'mSleepTimerHowLongToExtendValue'");
    target.mSleepTimerHowLongToExtendValue = finder.castView(view, R.id.sleep_timer_how_long_to_extend_value, "field 'mSleepTimerHowLongToExtendValue'");
    view = finder.findRequiredView(source, R.id.pause_between_episodes_divider, "field 'mPauseBetweenEpisodesDivider'");
    target.mPauseBetweenEpisodesDivider = view;
    // Pause-between-episodes row, bound the same way as the rows above; its value text follows.
    view = finder.findRequiredView(source, R.id.pause_between_episodes_row, "field 'mPauseBetweenEpisodesRow' and method 'pauseBetweenEpisodesClicked'");
    target.mPauseBetweenEpisodesRow = finder.castView(view, R.id.pause_between_episodes_row, "field 'mPauseBetweenEpisodesRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.pauseBetweenEpisodesClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.pause_between_episodes_value, "field 'mPauseBetweenEpisodesValue'");
    target.mPauseBetweenEpisodesValue = finder.castView(view, R.id.pause_between_episodes_value, "field 'mPauseBetweenEpisodesValue'");
    // From here on the rows are click targets only. No field stores them, so unbind has nothing to
    // clear for them, and the description names just the handler.
    view = finder.findRequiredView(source, R.id.open_fullscreen_player_row, "method 'openFullscreenPlayerDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openFullscreenPlayerDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.custom_audio_player_row, "method 'customAudioPlayer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.customAudioPlayer();
      }
    });
    view = finder.findRequiredView(source, R.id.wired_headphone_actions_row, "method 'wiredHeadphoneActionsDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.wiredHeadphoneActionsDialog();
      }
    });
    // Tapping this row opens the bluetooth dialog. The value text for that setting was bound
    // earlier to mBluetoothActions.
    view = finder.findRequiredView(source, R.id.bluetooth_actions_row, "method 'bluetoothActionsDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.bluetoothActionsDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.skip_rewind_duration_row, "method 'skipRewindDurationDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.skipRewindDurationDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.skip_forward_duration_row, "method 'skipForwardDurationDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.skipForwardDurationDialog();
      }
    });
    // This row surrounds the switch bound first to mTbtnContinuousPlay; its handler flips that
    // switch in code, so tapping anywhere on the row toggles it.
    view = finder.findRequiredView(source, R.id.continuous_play_mode_row, "method 'continuousPlayModeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.continuousPlayModeClicked();
      }
    });
    // Same arrangement for mTbtnPlayOverTransient: the row tap flips the switch.
    view = finder.findRequiredView(source, R.id.play_over_transient_row, "method 'playOverTransientClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playOverTransientClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.control_forward_back_row, "method 'controlForwardbackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.controlForwardbackClicked();
      }
    });
    // Row around the mStreamWarning switch; the handler flips it, and the switch's own listener
    // persists the new state.
    view = finder.findRequiredView(source, R.id.show_stream_warning_row, "method 'showStreamWarningClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showStreamWarningClicked();
      }
    });
  }

  /**
   * Clears every field that bind assigned, so the activity holds no view references afterwards.
   * The views and their click listeners are left as they are, and the activity must not touch
   * these fields again until it binds again.
   */
  @Override public void unbind(T target) {
    target.mTbtnContinuousPlay = null;
    target.mStreamWarning = null;
    target.mTbtnControlForwardBack = null;
    // Dividers are cleared alongside the typed fields, even though bind stored them without a
    // cast.
    target.mBluetoothActionsDivider = null;
    target.mBluetoothActionsTextView = null;
    target.mTbtnPlayOverTransient = null;
    target.mControlForwardBackTitle = null;
    target.mSkipRewindDurationLabel = null;
    target.mSkipForwardDurationLabel = null;
    target.mWhenContinuousPlay = null;
    target.mOpenFullScreenPlayer = null;
    target.mCustomAudioPlayer = null;
    target.mWiredHeadphoneActions = null;
    target.mBluetoothActions = null;
    target.mSkipRewindDuration = null;
    target.mSkipForwardDuration = null;
    // Row fields are cleared here, but the click listeners set on those rows in bind remain
    // attached.
    target.mWhenContinuousPlayRow = null;
    target.mFullScreenPlayerLockOptionsDivider = null;
    target.mFullScreenPlayerLockOptions = null;
    target.mFullScreenPlayerLockOptionsValue = null;
    target.mHeadsetActionPlayPauseDivider = null;
    target.mHeadsetActionPlayPauseRow = null;
    target.mHeadsetActionPlayPauseValue = null;
    target.mHeadsetActionNextPrevDivider = null;
    target.mHeadsetActionNextPrevRow = null;
    target.mHeadsetActionNextPrevValue = null;
    target.mHeadsetActionPrevNextDivider = null;
    target.mHeadsetActionPrevNextRow = null;
    target.mHeadsetActionPrevNextValue = null;
    target.mSectionSleepTimerTitle = null;
    target.mSleepTimerShakeToExtendRow = null;
    target.mSleepTimerShakeToExtendValue = null;
    target.mSleepTimerHowLongToExtendDivider = null;
    target.mSleepTimerHowLongToExtendRow = null;
    target.mSleepTimerHowLongToExtendTitle = null;
    target.mSleepTimerHowLongToExtendValue = null;
    target.mPauseBetweenEpisodesDivider = null;
    target.mPauseBetweenEpisodesRow = null;
    target.mPauseBetweenEpisodesValue = null;
  }
}
