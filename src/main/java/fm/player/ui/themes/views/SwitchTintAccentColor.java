/*
 * Recolours a switch's thumb and track separately for checked and unchecked states when the
 * display theme setting equals 7. Both tint lists are built once in init, which each constructor
 * calls and which is skipped in layout preview.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;

public class SwitchTintAccentColor extends SwitchCompat {

    public SwitchTintAccentColor(Context context) {
        super(context);
        init();
    }

    public SwitchTintAccentColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchTintAccentColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }

        if (Settings.getInstance(getContext()).display().getTheme() != 7) {
            return;
        }

        // Row 0 matches checked and row 1 unchecked, so each colour array below must list its on
        // colour first.
        final int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_checked};
        states[1] = new int[]{-android.R.attr.state_checked};

        int thumbColorOn = ActiveTheme.getAccentColor(getContext());
        // The unchecked thumb and track use fixed colour resources, so only the checked state
        // follows the theme.
        int thumbColorOff = getResources().getColor(R.color.switch_thumb_material_light);
        // The checked track is the accent passed through ColorUtils.adjustAlpha with 0.3f, which
        // sets it apart from the fully accent-coloured thumb.
        int trackColorOn = ColorUtils.adjustAlpha(ActiveTheme.getAccentColor(getContext()), 0.3f);
        int trackColorOff = getResources().getColor(R.color.switch_thumb_material_dark);

        ColorStateList thumbColorStateList = new ColorStateList(states, new int[]{thumbColorOn, thumbColorOff});
        ColorStateList trackColorStateList = new ColorStateList(states, new int[]{trackColorOn, trackColorOff});
        this.setThumbTintList(thumbColorStateList);
        this.setTrackTintList(trackColorStateList);
    }

}
