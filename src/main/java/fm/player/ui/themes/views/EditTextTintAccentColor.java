/*
 * Gives an edit text an accent-coloured underline and cursor when the display theme setting equals
 * 7. Each constructor calls init, which returns early in layout preview or under other themes.
 * Otherwise it sets a state-based background tint list and replaces the cursor drawables through
 * reflection. Text and hint colours stay as the superclass set them.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.a.a_2;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;

import java.lang.reflect.Field;

public class EditTextTintAccentColor extends AppCompatEditText {

    public EditTextTintAccentColor(Context context) {
        super(context);
        init();
    }

    public EditTextTintAccentColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextTintAccentColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The first matching row wins. Disabled gets the first colour, and an enabled view that is
     * neither pressed nor focused gets the second. Everything else falls to the empty row and gets
     * accentColor, so a focused field shows the accent. The first two colours come from identical
     * a_2.a calls.
     */
    private static ColorStateList createEditTextColorStateList(final Context context, final int accentColor) {
        int disabledColor = a_2.a(context, R.attr.colorControlNormal, 0);
        int pressedColor = a_2.a(context, R.attr.colorControlNormal, 0);
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused},
                        new int[0]
                },
                new int[]{
                        disabledColor,
                        pressedColor,
                        accentColor
                });
    }

    /**
     * Loads the cursor resource twice, filters each copy to color with SRC_IN, and stores the pair
     * in the editor's private cursor field. Any reflection failure, including a null editor, is
     * caught and printed, leaving the cursor unchanged.
     */
    private static void setCursorTint(EditText view, int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(view);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(view);
            // The editor's type is known only at run time, and getDeclaredField looks in that
            // exact class only.
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);

            // Get the drawables and set a color filter
            Drawable[] drawables = new Drawable[2];
            drawables[0] = ContextCompat.getDrawable(view.getContext(), drawableResId);
            drawables[1] = ContextCompat.getDrawable(view.getContext(), drawableResId);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            field.set(editor, drawables);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void init() {
        // Preview rendering stops before Settings is touched.
        if (isInEditMode()) {
            return;
        }

        if (Settings.getInstance(getContext()).display().getTheme() != 7) {
            return;
        }

        // ViewCompat applies the background tint without the Lollipop check the autocomplete
        // variant needs.
        ViewCompat.setBackgroundTintList(this, createEditTextColorStateList(getContext(), ActiveTheme.getAccentColor(getContext())));
        setCursorTint(this, ActiveTheme.getAccentColor(getContext()));
    }
}
