/*
 * Styles an edit text with an accent-coloured underline and cursor plus body text and hint
 * colours, when the display theme setting equals 7. init runs from each constructor and skips
 * layout preview. setAccentColor later lets callers swap the accent for another colour under any
 * theme, leaving text and hint colours alone.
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

public class EditTextTintAccentColorBodyText1Color extends AppCompatEditText {


    public EditTextTintAccentColorBodyText1Color(Context context) {
        super(context);
        init();
    }

    public EditTextTintAccentColorBodyText1Color(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextTintAccentColorBodyText1Color(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Rows are tried in order: not enabled, then neither pressed nor focused, then the catch-all
     * empty row. Example: an enabled field that has focus skips both and gets accentColor. Both
     * leading colours are the same value from a_2.a.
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
     * Swaps the editor's cursor drawables for two SRC_IN-filtered copies of the current cursor
     * resource, found through private field names. If a field is missing or the editor is null,
     * the exception is printed and the cursor stays as it was.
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
            // getDeclaredField searches only the editor's concrete class.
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
        // Preview mode returns before the Settings singleton is read.
        if (isInEditMode()) {
            return;
        }

        // Other theme values keep the superclass colours.
        if (Settings.getInstance(getContext()).display().getTheme() != 7) {
            return;
        }

        ViewCompat.setBackgroundTintList(this, createEditTextColorStateList(getContext(), ActiveTheme.getAccentColor(getContext())));
        setCursorTint(this, ActiveTheme.getAccentColor(getContext()));
        // Text takes the first body colour and the hint the second.
        setTextColor(ActiveTheme.getBodyText1Color(getContext()));
        setHintTextColor(ActiveTheme.getBodyText2Color(getContext()));
    }

    /**
     * Re-applies the underline and cursor tint with a colour from the caller. Unlike init it
     * checks neither edit mode nor the theme setting, and it leaves text and hint colours as they
     * are. invalidate asks for a redraw so the new tint shows.
     */
    public void setAccentColor(final int accentColor) {
        ViewCompat.setBackgroundTintList(this, createEditTextColorStateList(getContext(), accentColor));
        setCursorTint(this, accentColor);
        invalidate();
    }
}
