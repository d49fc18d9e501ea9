/*
 * Builds its controls in code: a speed row of a title and three tappable text buttons, then one
 * switch per effect, stacked vertically. Taps and switch changes go to the single
 * AudioEffectsListener, and nothing is reported while it is null. setSpeedProgress and
 * setAudioEffects change only what is shown, and setStyleColor tints the controls. The speed label
 * changes only through setSpeedProgress, so a tap on its own leaves the label as it was.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import fm.player.R;
import fm.player.ui.utils.PlayerStringUtils;
import fm.player.utils.Constants;

/**
 * The player's audio effects: the speed with a step down and a step up (a tap on the speed
 * toggles it), and switches for volume boost, silence skipping and noise reduction. The view shows
 * what it is given and reports the user's changes to its listener; it applies nothing itself.
 */
public class AudioEffectsView extends LinearLayout {

    public interface AudioEffectsListener {
        void toggleSpeed();

        /**
         * @param speed the change of speed, one step up or down
         */
        void onSpeedChanged(float speed);

        void volumeBoost(boolean enabled);

        void reduceNoise(boolean enabled);

        void silenceSkip(boolean enabled);
    }

    private TextView mSpeedDown;
    private TextView mSpeed;
    private TextView mSpeedUp;
    private Switch mVolumeBoost;
    private Switch mSilenceSkip;
    private Switch mReduceNoise;

    /**
     * Null means changes are not reported; setAudioEffects also clears it while it sets the
     * switches.
     */
    private AudioEffectsListener mListener;

    public AudioEffectsView(Context context) {
        super(context);
        init();
    }

    public AudioEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        Context context = getContext();

        LinearLayout speedRow = new LinearLayout(context);
        speedRow.setOrientation(HORIZONTAL);
        speedRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView speedTitle = new TextView(context);
        speedTitle.setText(R.string.settings_speed_player_title);
        speedRow.addView(speedTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // Labelled with the minus sign character rather than a hyphen.
        mSpeedDown = speedButton("\u2212");
        // Shows the label for speed 1 until setSpeedProgress is called.
        mSpeed = speedButton(PlayerStringUtils.speedToString(1f));
        mSpeedUp = speedButton("+");
        speedRow.addView(mSpeedDown);
        speedRow.addView(mSpeed);
        speedRow.addView(mSpeedUp);
        addView(speedRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Each tap sends one step, negative for down; the label is left alone until
        // setSpeedProgress is called.
        mSpeedDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSpeedChanged(-Constants.PLAYBACK_SPEED_STEP);
                }
            }
        });
        mSpeedUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSpeedChanged(Constants.PLAYBACK_SPEED_STEP);
                }
            }
        });
        mSpeed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.toggleSpeed();
                }
            }
        });

        // effectSwitch adds each switch to this view as it makes it, so this order is the order on
        // screen, below the speed row.
        mVolumeBoost = effectSwitch(R.string.settings_per_series_audio_effects_booset_volume);
        mSilenceSkip = effectSwitch(R.string.settings_per_series_audio_effects_remove_silence);
        mReduceNoise = effectSwitch(R.string.settings_per_series_audio_effects_reduce_noise);
    }

    private TextView speedButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // 48dp in pixels, 144 at density 3, so each button is at least 48dp square to touch.
        int minSize = (int) (48 * getResources().getDisplayMetrics().density);
        button.setMinWidth(minSize);
        button.setMinHeight(minSize);
        return button;
    }

    private Switch effectSwitch(int titleResId) {
        Switch effect = new Switch(getContext());
        effect.setText(titleResId);
        effect.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        effect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener == null) {
                    return;
                }
                // One listener serves all three switches and tells them apart by identity, so any
                // switch other than the first two reports as noise reduction.
                if (buttonView == mVolumeBoost) {
                    mListener.volumeBoost(isChecked);
                } else if (buttonView == mSilenceSkip) {
                    mListener.silenceSkip(isChecked);
                } else {
                    mListener.reduceNoise(isChecked);
                }
            }
        });
        addView(effect, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return effect;
    }

    public void setAudioEffectsListener(AudioEffectsListener listener) {
        mListener = listener;
    }

    public void setSpeedProgress(float speed) {
        mSpeed.setText(PlayerStringUtils.speedToString(speed));
    }

    /**
     * Shows the switches' states without reporting them back to the listener.
     */
    public void setAudioEffects(boolean volumeBoost, boolean skipSilence, boolean reduceNoise) {
        // The switches' listeners return early while mListener is null, so setChecked here reports
        // nothing; the listener is put back afterwards.
        AudioEffectsListener listener = mListener;
        mListener = null;
        mVolumeBoost.setChecked(volumeBoost);
        mSilenceSkip.setChecked(skipSilence);
        mReduceNoise.setChecked(reduceNoise);
        mListener = listener;
    }

    /**
     * Colours the speed controls and the switches that are on.
     */
    public void setStyleColor(int color) {
        mSpeedDown.setTextColor(color);
        mSpeed.setTextColor(color);
        mSpeedUp.setTextColor(color);
        // The checked state comes first because a ColorStateList uses the first entry that
        // matches, and the empty set matches any state.
        int[][] states = {{android.R.attr.state_checked}, {}};
        ColorStateList thumb = new ColorStateList(states, new int[]{color, 0xFFECECEC});
        // The checked track keeps the colour's RGB and sets its alpha to 0x80, about half opaque,
        // so 0xFF2196F3 becomes 0x802196F3.
        ColorStateList track = new ColorStateList(states, new int[]{(color & 0x00FFFFFF) | 0x80000000, 0x42000000});
        for (Switch effect : new Switch[]{mVolumeBoost, mSilenceSkip, mReduceNoise}) {
            effect.setThumbTintList(thumb);
            effect.setTrackTintList(track);
        }
    }
}
