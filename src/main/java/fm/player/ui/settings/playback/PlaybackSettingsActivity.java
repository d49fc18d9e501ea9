/*
 * Shows the playback settings screen: it reads the Settings store into switches and value texts,
 * and writes changes back to it. onCreate inflates the layout, binds views through the generated
 * binder and calls afterViews, which attaches switch listeners, styles the icon labels and hides
 * rows. loadSettings fills every control from Settings; it is also rerun when continuous play
 * changes, so rows that depend on it stay in step. Most rows open a dialog fragment that edits one
 * setting. Each of those handlers first calls saveSettings, which writes the control-forward-back
 * and play-over-transient switches and saves; onPause does the same.
 */
package fm.player.ui.settings.playback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.premium.Features;
import fm.player.ui.player.SleepTimerHowLongToExtendDialogFragment;
import fm.player.ui.player.SleepTimerShakeToExtendDialogFragment;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.ui.utils.CustomSubscriptSpan;
import fm.player.ui.utils.CustomTypefaceSpan;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import com.squareup.phrase.Phrase;
import fm.player.utils.StringUtils;
import fm.player.utils.Typefaces;

/**
 * Fills the value texts in its loadSettings override; that method, newInstance's extra and the
 * dialog fragments together make up the screen's flow.
 */
public class PlaybackSettingsActivity extends SettingsBaseActivity {

    /**
     * Tag used for the Alog messages written in onResume and onPause.
     */
    private static final String TAG = PlaybackSettingsActivity.class.getSimpleName();

    private static final int SKIP_FORWARD_DURATION = 1;
    private static final int SKIP_REWIND_DURATION = 2;

    @Bind(R.id.settings_control_forward_back)
    SwitchCompat mTbtnControlForwardBack;
    @Bind(R.id.settings_control_forward_back_title)
    TextView mControlForwardBackTitle;
    @Bind(R.id.skip_rewind_duration_label)
    TextView mSkipRewindDurationLabel;
    @Bind(R.id.skip_forward_duration_label)
    TextView mSkipForwardDurationLabel;
    @Bind(R.id.settings_continuous_play_mode)
    SwitchCompat mTbtnContinuousPlay;
    @Bind(R.id.settings_stream_warning)
    SwitchCompat mStreamWarning;
    /**
     * Dividers are plain Views kept only so they can be hidden together with their rows.
     */
    @Bind(R.id.settings_bluetooth_actions_divider)
    View mBluetoothActionsDivider;
    @Bind(R.id.bluetooth_actions)
    TextView mBluetoothActionsTextView;
    @Bind(R.id.settings_play_over_transient)
    SwitchCompat mTbtnPlayOverTransient;
    @Bind(R.id.current_setting_when_continuous_play)
    TextView mWhenContinuousPlay;
    @Bind(R.id.current_setting_open_fullscreen_player)
    TextView mOpenFullScreenPlayer;
    @Bind(R.id.current_setting_custom_audio_player)
    TextView mCustomAudioPlayer;
    @Bind(R.id.current_setting_wired_headphone_actions)
    TextView mWiredHeadphoneActions;
    @Bind(R.id.current_setting_bluetooth_actions)
    TextView mBluetoothActions;
    @Bind(R.id.current_setting_skip_rewind_duration)
    TextView mSkipRewindDuration;
    @Bind(R.id.current_setting_skip_forward_duration)
    TextView mSkipForwardDuration;
    /**
     * Clickable and styled as enabled only while continuous play (auto-next) is on; see
     * loadSettings.
     */
    @Bind(R.id.when_continuous_play_row)
    RelativeLayout mWhenContinuousPlayRow;
    @Bind(R.id.fullscreen_player_lock_options_row_divider)
    View mFullScreenPlayerLockOptionsDivider;
    /**
     * Always set to GONE in afterViews, together with its divider, though loadSettings still
     * writes its value text.
     */
    @Bind(R.id.fullscreen_player_lock_options_row)
    RelativeLayout mFullScreenPlayerLockOptions;
    @Bind(R.id.fullscreen_player_lock_options_value)
    TextView mFullScreenPlayerLockOptionsValue;
    @Bind(R.id.headset_action_play_pause_divider)
    View mHeadsetActionPlayPauseDivider;
    @Bind(R.id.headset_action_play_pause_row)
    RelativeLayout mHeadsetActionPlayPauseRow;
    @Bind(R.id.headset_action_play_pause_value)
    TextView mHeadsetActionPlayPauseValue;
    @Bind(R.id.headset_action_next_prev_divider)
    View mHeadsetActionNextPrevDivider;
    @Bind(R.id.headset_action_next_prev_row)
    RelativeLayout mHeadsetActionNextPrevRow;
    @Bind(R.id.headset_action_next_prev_value)
    TextView mHeadsetActionNextPrevValue;
    @Bind(R.id.headset_action_prev_next_divider)
    View mHeadsetActionPrevNextDivider;
    @Bind(R.id.headset_action_prev_next_row)
    RelativeLayout mHeadsetActionPrevNextRow;
    @Bind(R.id.headset_action_prev_next_value)
    TextView mHeadsetActionPrevNextValue;
    @Bind(R.id.section_sleep_timer_title)
    TextView mSectionSleepTimerTitle;
    @Bind(R.id.sleep_timer_shake_to_extend_row)
    RelativeLayout mSleepTimerShakeToExtendRow;
    @Bind(R.id.sleep_timer_shake_to_extend_value)
    TextView mSleepTimerShakeToExtendValue;
    @Bind(R.id.sleep_timer_how_long_to_extend_divider)
    View mSleepTimerHowLongToExtendDivider;
    /**
     * Enabled only while the stored shake-to-extend value is non-zero; see loadSleepTimerSettings.
     */
    @Bind(R.id.sleep_timer_how_long_to_extend_row)
    RelativeLayout mSleepTimerHowLongToExtendRow;
    @Bind(R.id.sleep_timer_how_long_to_extend_title)
    TextView mSleepTimerHowLongToExtendTitle;
    @Bind(R.id.sleep_timer_how_long_to_extend_value)
    TextView mSleepTimerHowLongToExtendValue;
    @Bind(R.id.pause_between_episodes_divider)
    View mPauseBetweenEpisodesDivider;
    @Bind(R.id.pause_between_episodes_row)
    RelativeLayout mPauseBetweenEpisodesRow;
    @Bind(R.id.pause_between_episodes_value)
    TextView mPauseBetweenEpisodesValue;


    /**
     * Maps a stored headset action code to its label. Code 0 means different things per row: for
     * the play/pause row it is the default action, and for the other two it is "none". For
     * example, (0, true) gives the play/pause default label, (0, false) gives the none label, and
     * (3, either) gives the next label.
     */
    private String headsetActionToString(int action, boolean isPlayPauseSetting) {
        switch (action){
            case 0:
                if(isPlayPauseSetting){
                    return getString(R.string.settings_headset_action_play_pause_default);
                }else{
                    return getString(R.string.settings_headset_action_none);
                }
            case 1:
                return getString(R.string.settings_headset_action_forward);
            case 2:
                return getString(R.string.settings_headset_action_backward);
            case 3:
                return getString(R.string.settings_headset_action_next);
            case 4:
                return getString(R.string.settings_headset_action_previous);
        }
        // Any code outside 0–4 falls through to the none label, so an unknown stored value never
        // leaves the row blank.
        return getString(R.string.settings_headset_action_none);
    }

    /**
     * Only the play/pause row passes true, so only that row shows the default label for code 0.
     */
    private void loadHeadsetActionsSettings(Settings settings){
        mHeadsetActionPlayPauseValue.setText(headsetActionToString(settings.playback().getRemotePlayPauseAction(), true));
        mHeadsetActionNextPrevValue.setText(headsetActionToString(settings.playback().getRemoteNextPrevAction(), false));
        mHeadsetActionPrevNextValue.setText(headsetActionToString(settings.playback().getRemotePrevNextAction(), false));
    }

    /**
     * Writes both sleep-timer value texts and ties the how-long row's enabled state to the shake
     * setting. It must run after views are bound, and it runs on every loadSettings.
     */
    private void loadSleepTimerSettings(Settings settings) {
        //shake to extend
        int shakeToExtend = settings.playback().getSleepTimerShakeToExtend();
        mSleepTimerShakeToExtendValue.setText(sleepTimerShakeToExtendSettingToString(shakeToExtend));

        //how long to extend
        int howLongToExtend = settings.playback().getSleepTimerHowLongToExtend();
        // The plural form is chosen from the number itself, then Phrase substitutes it for the
        // extend_value key. With 1 the "one" form is used, and with 10 the "other" form, each
        // receiving the number. Phrase throws if the chosen form lacks that key, so every quantity
        // form of the resource must contain it.
        String text = Phrase.from(getResources().getQuantityString(R.plurals.settings_playback_sleep_timer_how_long_to_extend_value, howLongToExtend))
                .put("extend_value", howLongToExtend)
                .format()
                .toString();
        mSleepTimerHowLongToExtendValue.setText(text);

        // how long to extend is only editable while shake to extend is enabled
        boolean enabled = shakeToExtend != 0;
        // setEnabled decides whether the row accepts taps. The UiUtils call gets the same flag, so
        // the row's look and its behaviour stay in step.
        mSleepTimerHowLongToExtendRow.setEnabled(enabled);
        UiUtils.setSettingRowUiEnabled(mSleepTimerHowLongToExtendRow, enabled);
    }

    /**
     * Maps shake-to-extend codes 0–3 to their option labels. Any other value returns the initial
     * empty string, leaving the row's value text blank.
     */
    private String sleepTimerShakeToExtendSettingToString(int shakeToExtend) {
        String shakeToExtendString = "";

        switch (shakeToExtend){
            case 0:
                shakeToExtendString = getString(R.string.settings_playback_sleep_timer_shake_to_extend_option_disabled);
                break;
            case 1:
                shakeToExtendString = getString(R.string.settings_playback_sleep_timer_shake_to_extend_option_small);
                break;
            case 2:
                shakeToExtendString = getString(R.string.settings_playback_sleep_timer_shake_to_extend_option_normal);
                break;
            case 3:
                shakeToExtendString = getString(R.string.settings_playback_sleep_timer_shake_to_extend_option_big);
                break;
        }
        return shakeToExtendString;
    }

    /**
     * 0 shows the "off" label. Any other value picks a plural form by count and fills the number
     * key; for example, 5 selects the "other" form with 5 inserted.
     */
    private void loadPauseBetweenEpisodesSetting(Settings settings){
        int pauseBetweenEpisodesSetting = settings.playback().getPauseBetweenEpisodes();
        String pauseBetweenEpisodesString;
        if(pauseBetweenEpisodesSetting == 0){
            pauseBetweenEpisodesString = getString(R.string.settings_play_pause_between_episodes_option_off);
        }else{
            pauseBetweenEpisodesString = Phrase.from(getResources().getQuantityString(R.plurals.settings_play_pause_between_episodes_value, pauseBetweenEpisodesSetting))
                    .put("number", pauseBetweenEpisodesSetting)
                    .format()
                    .toString();
        }
        mPauseBetweenEpisodesValue.setText(pauseBetweenEpisodesString);
    }

    /**
     * Plain intent with no extras, for callers that need no special up-navigation behaviour.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, PlaybackSettingsActivity.class);
    }

    /**
     * Same intent plus a boolean extra under EXTRAS_UP_ACTION_RETURN_TO_CREATOR; this class itself
     * does not read it back.
     */
    public static Intent newInstance(Context context, boolean returnToCreatorActivity) {
        Intent intent = new Intent(context, PlaybackSettingsActivity.class);
        intent.putExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", returnToCreatorActivity);
        return intent;
    }

    /**
     * Order matters: the layout must be inflated before ButterKnife.bind, and views must be bound
     * before afterViews touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_playback);
        ButterKnife.bind(this);

        afterViews();
    }

    @Override
    protected  void onResume() {
        super.onResume();

        // Logs the stored jump durations on entry, so they can be compared with the values logged
        // in onPause.
        Alog.addLogMessage(TAG, "entering values skip forward " + Settings.getInstance(this).playback().getJumpForwardDuration() + " backward: " + Settings.getInstance(this).playback().getJumpBackDuration() );
    }

    /**
     * Flushes the two switch states through saveSettings before the base class pauses, then logs
     * the durations on exit and saves the log buffer.
     */
    @Override
    protected  void onPause() {
        saveSettings();

        Alog.addLogMessage(TAG, "leaving values skip forward " + Settings.getInstance(this).playback().getJumpForwardDuration() + " backward: " + Settings.getInstance(this).playback().getJumpBackDuration() );
        Alog.saveLogs(this);
        super.onPause();
    }

    /**
     * Runs once per creation. It attaches switch listeners, styles the labels that contain icon
     * tokens and hides rows; filling in the current values is left to loadSettings.
     */
    protected void afterViews() {

        // Persists immediately on every change, including changes made in code by
        // controlForwardbackClicked and by loadSettings.
        mTbtnControlForwardBack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance(PlaybackSettingsActivity.this).playback().setControlForwardBack(isChecked);
                Settings.getInstance(PlaybackSettingsActivity.this).save();
            }
        });

        // Besides saving auto-next, it posts UpdateNextEvent on the default EventBus and reloads
        // the screen, because the when-continuous-play row's enabled state and text depend on this
        // value.
        mTbtnContinuousPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance(PlaybackSettingsActivity.this).setAutoNext(isChecked);
                Settings.getInstance(PlaybackSettingsActivity.this).save();

                EventBus.getDefault().post(new Events.UpdateNextEvent());

                // The reload does not loop: loadSettings sets this switch to the value just saved,
                // and CompoundButton fires the listener only when the checked state actually
                // changes.
                loadSettings();
            }
        });

        // Persists the stream-warning flag as soon as the switch changes, whether from a tap or
        // from loadSettings.
        mStreamWarning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance(PlaybackSettingsActivity.this).playback().setShowStreamWarning(isChecked);
                Settings.getInstance(PlaybackSettingsActivity.this).save();
            }
        });

        // Icon font applied, through CustomTypefaceSpan, to the token parts of the labels below.
        Typeface playerFmAndroidTypeface = Typefaces.get(PlaybackSettingsActivity.this, "fonts/playerfm-android/fonts/playerfm-android.ttf");

        CharSequence settingsControlForwardBackTitle = getString(R.string.settings_control_forward_back_title);
        // Text at the [token-rewind] and [token-forward] markers gets the icon typeface plus a
        // CustomSubscriptSpan of 6. The jump-button labels below use 10 instead, and each covers
        // only its own marker.
        settingsControlForwardBackTitle = StringUtils.setSpanBetweenTokens(settingsControlForwardBackTitle, "[token-rewind]",
                new CustomTypefaceSpan("", playerFmAndroidTypeface), new CustomSubscriptSpan(6));
        settingsControlForwardBackTitle = StringUtils.setSpanBetweenTokens(settingsControlForwardBackTitle, "[token-forward]",
                new CustomTypefaceSpan("", playerFmAndroidTypeface), new CustomSubscriptSpan(6));
        // SPANNABLE buffer type so the spans returned by StringUtils are kept when the text is
        // set.
        mControlForwardBackTitle.setText(settingsControlForwardBackTitle, TextView.BufferType.SPANNABLE);

        //jump buttons labels
        CharSequence rewindJumpButtonLabel = getString(R.string.settings_playback_jump_back_duration_label);
        CharSequence forwardJumpButtonLabel = getString(R.string.settings_playback_jump_forward_duration_label);
        rewindJumpButtonLabel = StringUtils.setSpanBetweenTokens(rewindJumpButtonLabel, "[token-rewind]",
                new CustomTypefaceSpan("", playerFmAndroidTypeface), new CustomSubscriptSpan(10));
        forwardJumpButtonLabel = StringUtils.setSpanBetweenTokens(forwardJumpButtonLabel, "[token-forward]",
                new CustomTypefaceSpan("", playerFmAndroidTypeface), new CustomSubscriptSpan(10));

        mSkipRewindDurationLabel.setText(rewindJumpButtonLabel, TextView.BufferType.SPANNABLE);
        mSkipForwardDurationLabel.setText(forwardJumpButtonLabel, TextView.BufferType.SPANNABLE);

        //fullscreen player lock option is hidden
        mFullScreenPlayerLockOptions.setVisibility(View.GONE);
        mFullScreenPlayerLockOptionsDivider.setVisibility(View.GONE);

        // Without the playback feature, the headset-action, sleep-timer and pause-between-episodes
        // rows are all hidden. loadSettings still fills their texts, so none of these views may be
        // null.
        if(!Features.playback(this)){
            mHeadsetActionPlayPauseDivider.setVisibility(View.GONE);
            mHeadsetActionPlayPauseRow.setVisibility(View.GONE);
            mHeadsetActionNextPrevDivider.setVisibility(View.GONE);
            mHeadsetActionNextPrevRow.setVisibility(View.GONE);
            mHeadsetActionPrevNextDivider.setVisibility(View.GONE);
            mHeadsetActionPrevNextRow.setVisibility(View.GONE);
            mSectionSleepTimerTitle.setVisibility(View.GONE);
            mSleepTimerShakeToExtendRow.setVisibility(View.GONE);
            mSleepTimerHowLongToExtendDivider.setVisibility(View.GONE);
            mSleepTimerHowLongToExtendRow.setVisibility(View.GONE);

            mPauseBetweenEpisodesDivider.setVisibility(View.GONE);
            mPauseBetweenEpisodesRow.setVisibility(View.GONE);
        }
    }

    /**
     * Only flips the switch; the listener from afterViews saves the new value.
     */
    @OnClick(R.id.control_forward_back_row)
    void controlForwardbackClicked() {
        mTbtnControlForwardBack.setChecked(!mTbtnControlForwardBack.isChecked());
    }

    /**
     * Flipping the switch triggers its listener (save, event, reload); saveSettings then also
     * writes the two other switch states.
     */
    @OnClick(R.id.continuous_play_mode_row)
    void continuousPlayModeClicked() {
        mTbtnContinuousPlay.setChecked(!mTbtnContinuousPlay.isChecked());

        saveSettings();
    }

    /**
     * Writes just control-forward-back and play-over-transient from their switches. Auto-next and
     * stream warning are saved by their own listeners, and every dialog-opening handler calls this
     * first.
     */
    private void saveSettings() {
        Settings settings = Settings.getInstance(this);

        settings.playback().setControlForwardBack(mTbtnControlForwardBack.isChecked());
        settings.playback().setPlayOverTransient(mTbtnPlayOverTransient.isChecked());
        settings.save();
    }

    /**
     * Flipping to checked triggers the warning dialog set up in loadSettings. The flag is stored
     * only on the next saveSettings, for instance in onPause.
     */
    @OnClick(R.id.play_over_transient_row)
    void playOverTransientClicked() {
        mTbtnPlayOverTransient.setChecked(!mTbtnPlayOverTransient.isChecked());
    }

    /**
     * Copies every stored value into the controls. Because the continuous, stream-warning and
     * control-forward-back listeners are already attached, setChecked here fires them whenever a
     * switch changes state, which re-saves the value it was given.
     */
    @Override
    protected void loadSettings() {
        Settings settings = Settings.getInstance(this);

        boolean continuosPlay = settings.isAutoNext();
        mTbtnContinuousPlay.setChecked(continuosPlay);
        mStreamWarning.setChecked(settings.playback().isShowStreamWarning());
        mTbtnControlForwardBack.setChecked(settings.playback().isControlForwardBack());

        // Detaches the listener before restoring the saved state, so a stored "on" does not show
        // the warning dialog on every load; a new listener is attached right after.
        mTbtnPlayOverTransient.setOnCheckedChangeListener(null);
        mTbtnPlayOverTransient.setChecked(settings.playback().isPlayOverTransient());
        mTbtnPlayOverTransient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The dialog appears only when the switch turns on; turning it off passes through
                // silently.
                if(isChecked){
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(PlaybackSettingsActivity.this);
                    builder.title(R.string.settings_playback_play_over_transient);
                    builder.b();
                    builder.content(StringUtils.setSpanBetweenTokens(getString(R.string.settings_playback_play_over_transient_warning),
                                    "[token-III]",
                                    new StyleSpan(Typeface.ITALIC),
                                    new RelativeSizeSpan(0.8f)))
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                // Cancel reverts the switch. That fires this listener again with
                                // false, which shows no dialog. OK leaves the switch on.
                                @Override
                                public void onNegative(MaterialDialog materialDialog) {
                                    super.onNegative(materialDialog);

                                    mTbtnPlayOverTransient.setChecked(false);
                                }
                            });
                    builder.show();

                }
            }
        });

        String trackRingerSettingString;
        // With auto-next on, the row is made clickable and fully opaque, and its value comes from
        // getContinuousPlayJump: 0 gives never, 1 wifi, 2 wifi and 3G, and any other value falls
        // back to wifi.
        if (continuosPlay) {
            mWhenContinuousPlayRow.setClickable(true);
            mWhenContinuousPlayRow.setAlpha(1f);
            UiUtils.setSettingRowUiEnabled(mWhenContinuousPlayRow, true);
            switch (settings.getContinuousPlayJump()) {
                case 0:
                    trackRingerSettingString = getString(R.string.option_never);
                    break;
                case 1:
                    trackRingerSettingString = getString(R.string.option_wifi);
                    break;
                case 2:
                    trackRingerSettingString = getString(R.string.option_wifi_3g);
                    break;
                default:
                    trackRingerSettingString = getString(R.string.option_wifi);
                    break;
            }
        } else {
            // With auto-next off, the row stops responding to taps and shows the disabled label,
            // whatever the stored jump value is.
            mWhenContinuousPlayRow.setClickable(false);
            UiUtils.setSettingRowUiEnabled(mWhenContinuousPlayRow, false);
            trackRingerSettingString = getString(R.string.settings_option_disabled);
        }

        // setSpannedTitle styles any icon and text tokens inside the chosen label.
        setSpannedTitle(trackRingerSettingString, mWhenContinuousPlay);

        String openFullScreenSettingsString;
        // 0 gives never, 1 video only, 2 always; an unknown value shows video only.
        switch (settings.playback().getOpenFullscreenPlayer()){
            case 0:
                openFullScreenSettingsString = getString(R.string.option_never);
                break;
            case 1:
                openFullScreenSettingsString = getString(R.string.option_video_only);
                break;
            case 2:
                openFullScreenSettingsString = getString(R.string.option_always);
                break;
            default:
                openFullScreenSettingsString = getString(R.string.option_video_only);
        }
        mOpenFullScreenPlayer.setText(openFullScreenSettingsString);

        String customAudioPlayerSettingsString;
        // The order here runs the other way from most rows: 0 gives always, 1 offline episodes
        // only, 2 never, and an unknown value shows offline episodes only.
        switch (settings.playback().getSpeedControlEnabled()){
            case 0:
                customAudioPlayerSettingsString = getString(R.string.option_always);
                break;
            case 1:
                customAudioPlayerSettingsString = getString(R.string.option_offline_episodes_only);
                break;
            case 2:
                customAudioPlayerSettingsString = getString(R.string.option_never);
                break;
            default:
                customAudioPlayerSettingsString = getString(R.string.option_offline_episodes_only);

        }
        mCustomAudioPlayer.setText(customAudioPlayerSettingsString);

        String wiredHeadphoneActionsString;
        // 0 gives none, 1 resume, 2 pause, 3 resume and pause; an unknown value shows resume and
        // pause. Bluetooth below uses the same mapping.
        switch (settings.playback().getWiredHeadphoneActions()){
            case 0:
                wiredHeadphoneActionsString = getString(R.string.option_none);
                break;
            case 1:
                wiredHeadphoneActionsString = getString(R.string.option_resume);
                break;
            case 2:
                wiredHeadphoneActionsString = getString(R.string.option_pause);
                break;
            case 3:
                wiredHeadphoneActionsString = getString(R.string.option_resume_pause);
                break;
            default:
                wiredHeadphoneActionsString = getString(R.string.option_resume_pause);

        }
        setSpannedTitle(wiredHeadphoneActionsString, mWiredHeadphoneActions);

        String bluetoothActionsString;
        switch (settings.playback().getBluetoothActions()){
            case 0:
                bluetoothActionsString = getString(R.string.option_none);
                break;
            case 1:
                bluetoothActionsString = getString(R.string.option_resume);
                break;
            case 2:
                bluetoothActionsString = getString(R.string.option_pause);
                break;
            case 3:
                bluetoothActionsString = getString(R.string.option_resume_pause);
                break;
            default:
                bluetoothActionsString = getString(R.string.option_resume_pause);

        }
        setSpannedTitle(bluetoothActionsString, mBluetoothActions);


        // The plural form is chosen from the seconds value and filled into the value key; for
        // example, 30 selects the "other" form with 30 inserted. Forward below uses the same
        // resource.
        mSkipRewindDuration.setText(Phrase.from(getResources().getQuantityString(R.plurals.settings_playback_jump_duration, settings.playback().getJumpBackDuration()))
                .put("value", settings.playback().getJumpBackDuration())
                .format());

        mSkipForwardDuration.setText(Phrase.from(getResources().getQuantityString(R.plurals.settings_playback_jump_duration, settings.playback().getJumpForwardDuration()))
                .put("value", settings.playback().getJumpForwardDuration())
                .format());

        String fullScreenPlayerLockOptionsSettingsString;
        // 0 gives the OS label, 1 playing, 2 always; an unknown value shows always. The row itself
        // stays hidden.
        switch (settings.playback().getFullScreenPlayerLockOption()){
            case 0:
                fullScreenPlayerLockOptionsSettingsString = getString(R.string.settings_fullscreen_lock_option_os);
                break;
            case 1:
                fullScreenPlayerLockOptionsSettingsString = getString(R.string.settings_fullscreen_lock_option_playing);
                break;
            case 2:
                fullScreenPlayerLockOptionsSettingsString = getString(R.string.settings_fullscreen_lock_option_always);
                break;
            default:
                fullScreenPlayerLockOptionsSettingsString = getString(R.string.settings_fullscreen_lock_option_always);
        }
        mFullScreenPlayerLockOptionsValue.setText(fullScreenPlayerLockOptionsSettingsString);

        // The helpers run last; each reads from the same Settings instance.
        loadHeadsetActionsSettings(settings);
        loadSleepTimerSettings(settings);
        loadPauseBetweenEpisodesSetting(settings);
    }

    /**
     * Builds a new tinted warning-icon bitmap on each call. Text at [token-##] gets that image
     * with a subscript shift, and text at [token-III] gets smaller, themed, serif styling.
     */
    private void setSpannedTitle(String title, TextView textView) {
        Bitmap bm = ImageUtils.drawableToBitmap(ImageUtils.getColoredDrawable(this, R.drawable.warning_white, getResources().getColor(R.color.settings_option_warning_icon)));

        int baseLineC = 0;
        // Shift of 3 on API 21 and above, and 0 below it.
        if (Build.VERSION.SDK_INT >= 21) {
            baseLineC = 3;
        }

        int textColor = UiUtils.attributeToColor(this, R.attr.themedBodyText2Color);
        CharacterStyle imageSpan = new ImageSpan(this, bm);
        CharacterStyle playerSubscriptFont = new CustomSubscriptSpan(baseLineC);
        CharacterStyle[] settingsIcon = {imageSpan, playerSubscriptFont};

        CharacterStyle iconSpan = new RelativeSizeSpan(0.9f);
        CharacterStyle colorSpan = new ForegroundColorSpan(textColor);
        CharacterStyle typefaceSpan = new TypefaceSpan(Typeface.SERIF.toString());
        CharacterStyle themedStyle = new StyleSpan(Typeface.NORMAL);
        CharacterStyle[] settingsText = {iconSpan, colorSpan, typefaceSpan, themedStyle};

        // Tokens and span groups pair up by index, so tokens[0] takes settingsIcon and tokens[1]
        // takes settingsText; keep both arrays in the same order.
        String[] tokens = {"[token-##]", "[token-III]"};
        CharacterStyle[][] multiSpans = {settingsIcon, settingsText};
        CharSequence spannedTitle = StringUtils.setMultiSpansBetweenTokens(title, tokens, multiSpans);

        textView.setText(spannedTitle, TextView.BufferType.SPANNABLE);
    }

    /**
     * loadSettings makes this row non-clickable while auto-next is off, so taps normally reach
     * this handler only while it is on.
     */
    @OnClick(R.id.when_continuous_play_row)
    void whenContinuousPlayDialog() {
        saveSettings();

        WhenCanContinuousPlayDialogFragment dialogFragment = WhenCanContinuousPlayDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(), "WhenCanContinuousPlayDialogFragment");
    }

    /**
     * Flips the switch; the listener attached in afterViews saves it.
     */
    @OnClick(R.id.show_stream_warning_row)
    void showStreamWarningClicked() {
        mStreamWarning.setChecked(!mStreamWarning.isChecked());
    }

    /**
     * false selects forward and true selects rewind, as the rewind handler below shows. Both use
     * the same fragment tag.
     */
    @OnClick(R.id.skip_forward_duration_row)
    void skipForwardDurationDialog(){
        saveSettings();

        SkipBackForwardSecondsDialogFragment dialogFragment = SkipBackForwardSecondsDialogFragment.newInstance(false);
        dialogFragment.show(getSupportFragmentManager(), "SkipBackForwardSecondsDialogFragment");
    }

    @OnClick(R.id.skip_rewind_duration_row)
    void skipRewindDurationDialog(){
        saveSettings();

        SkipBackForwardSecondsDialogFragment dialogFragment = SkipBackForwardSecondsDialogFragment.newInstance(true);
        dialogFragment.show(getSupportFragmentManager(), "SkipBackForwardSecondsDialogFragment");
    }

    /**
     * Like every dialog handler below, it calls saveSettings first, so the stored switch values
     * match the screen while the dialog is open.
     */
    @OnClick(R.id.open_fullscreen_player_row)
    void openFullscreenPlayerDialog(){
        saveSettings();

        OpenFullScreenPlayerDialogFragment dialogFragment = OpenFullScreenPlayerDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(), "OpenFullScreenPlayerDialogFragment");
    }

    @OnClick(R.id.custom_audio_player_row)
    void customAudioPlayer(){
        saveSettings();

        CustomAudioPlayerDialogFragment dialogFragment = CustomAudioPlayerDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(), "CustomAudioPlayerDialogFragment");
    }

    /**
     * Only reachable if the row is made visible, since afterViews always hides it.
     */
    @OnClick(R.id.fullscreen_player_lock_options_row)
    void openFullScreenPlayerLockOptionsDialog(){
        saveSettings();
        FullScreenPlayerLockOptionsDialogFragment dialogFragment = FullScreenPlayerLockOptionsDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(), "FullScreenPlayerLockOptionsDialogFragment");
    }

    /**
     * true selects wired headphones and false selects bluetooth; both dialogs share one tag.
     */
    @OnClick(R.id.wired_headphone_actions_row)
    void wiredHeadphoneActionsDialog(){
        saveSettings();
        WiredHeadphonesBluetoothActionsDialogFragment dialogFragment =
                WiredHeadphonesBluetoothActionsDialogFragment.newInstance(true);
        dialogFragment.show(getSupportFragmentManager(), "WiredHeadphonesBluetoothActionsDialogFragment");
    }

    @OnClick(R.id.bluetooth_actions_row)
    void bluetoothActionsDialog(){
        saveSettings();
        WiredHeadphonesBluetoothActionsDialogFragment dialogFragment =
                WiredHeadphonesBluetoothActionsDialogFragment.newInstance(false);
        dialogFragment.show(getSupportFragmentManager(), "WiredHeadphonesBluetoothActionsDialogFragment");
    }

    /**
     * Argument 0 is the play/pause row, 1 next/prev and 2 prev/next, matching the three rows that
     * loadHeadsetActionsSettings fills.
     */
    @OnClick(R.id.headset_action_play_pause_row)
    void showPlayPauseActionSettingDialog(){
        saveSettings();
        HeadsetActionSettingDialogFragment dialogFragment =
                HeadsetActionSettingDialogFragment.newInstance(0);

        dialogFragment.show(getSupportFragmentManager(), "HeadsetActionSettingDialogFragment");
    }

    @OnClick(R.id.headset_action_next_prev_row)
    void showNextPrevActionSettingDialog(){
        saveSettings();
        HeadsetActionSettingDialogFragment dialogFragment =
                HeadsetActionSettingDialogFragment.newInstance(1);

        dialogFragment.show(getSupportFragmentManager(), "HeadsetActionSettingDialogFragment");
    }

    @OnClick(R.id.headset_action_prev_next_row)
    void showPrevNextActionSettingDialog(){
        saveSettings();
        HeadsetActionSettingDialogFragment dialogFragment =
                HeadsetActionSettingDialogFragment.newInstance(2);

        dialogFragment.show(getSupportFragmentManager(), "HeadsetActionSettingDialogFragment");
    }

    /**
     * Opens the shake-to-extend dialog; that value also decides whether the how-long row is
     * enabled.
     */
    @OnClick(R.id.sleep_timer_shake_to_extend_row)
    void sleepTimerShakeToExtendClicked(){
        saveSettings();
        SleepTimerShakeToExtendDialogFragment dialogFragment =
                SleepTimerShakeToExtendDialogFragment.newInstance();

        dialogFragment.show(getSupportFragmentManager(), "SleepTimerShakeToExtendDialogFragment");
    }

    /**
     * Runs only while that row is enabled, which requires a non-zero shake-to-extend value.
     */
    @OnClick(R.id.sleep_timer_how_long_to_extend_row)
    void sleepTimerHowLongToExtendClicked(){
        saveSettings();
        SleepTimerHowLongToExtendDialogFragment dialogFragment =
                SleepTimerHowLongToExtendDialogFragment.newInstance();

        dialogFragment.show(getSupportFragmentManager(), "SleepTimerHowLongToExtendDialogFragment");
    }

    /**
     * Opens the pause dialog; loadPauseBetweenEpisodesSetting shows the stored value, where 0
     * means off.
     */
    @OnClick(R.id.pause_between_episodes_row)
    void pauseBetweenEpisodesClicked(){
        saveSettings();
        PauseBetweenEpisodesDialogFragment dialogFragment =
                PauseBetweenEpisodesDialogFragment.newInstance();

        dialogFragment.show(getSupportFragmentManager(), "PauseBetweenEpisodesDialogFragment");
    }

}
