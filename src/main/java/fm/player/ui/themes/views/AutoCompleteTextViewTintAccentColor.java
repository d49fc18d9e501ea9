/*
 * Recolours an autocomplete text field with the active theme's accent and body text colours, but
 * only when the stored display theme setting equals 7; for any other value the superclass styling
 * stays. Each constructor calls init after the superclass is built. init sets a state-based
 * background tint, rewrites the cursor drawables through reflection, and sets the text and hint
 * colours. The colours are read from ActiveTheme once, at construction, and nothing in this class
 * applies them again.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.a.a_2;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;

import java.lang.reflect.Field;

public class AutoCompleteTextViewTintAccentColor extends AppCompatAutoCompleteTextView {

    public AutoCompleteTextViewTintAccentColor(Context context) {
        super(context);
        init();
    }

    public AutoCompleteTextViewTintAccentColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoCompleteTextViewTintAccentColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Entries are matched top to bottom and the first match wins: disabled first, then any state
     * that is neither pressed nor focused, and the empty set catches the rest. Example: an
     * enabled, focused field fails the first entry, fails the second because it is focused, and
     * gets accentColor. An enabled idle field gets the second colour. Both non-accent colours come
     * from the same a_2.a call with the same arguments.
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
     * Replaces the editor's cursor drawables with copies of the current cursor resource filtered
     * to color with SRC_IN, which keeps each drawable's shape and alpha but swaps its colour. It
     * reaches private TextView and editor fields by name. If any lookup fails, or the editor is
     * null, the exception is printed and the cursor keeps its earlier look.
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
            // getDeclaredField searches only the editor's exact run-time class, not its
            // superclasses.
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
        // Layout preview returns here, before Settings is read.
        if (isInEditMode()) {
            return;
        }

        // Any other theme value leaves the default widget colours.
        if (Settings.getInstance(getContext()).display().getTheme() != 7) {
            return;
        }

        // View.setBackgroundTintList exists only from Lollipop, so older devices keep the default
        // underline here while the cursor and text colours below still apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundTintList(createEditTextColorStateList(getContext(), ActiveTheme.getAccentColor(getContext())));
        }

        setCursorTint(this, ActiveTheme.getAccentColor(getContext()));
        setTextColor(ActiveTheme.getBodyText1Color(getContext()));
        setHintTextColor(ActiveTheme.getBodyText2Color(getContext()));

    }
}
