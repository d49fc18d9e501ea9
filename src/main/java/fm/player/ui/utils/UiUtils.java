/*
 * Stateless static helpers. Each reads the theme, resources, display or view tree of the object it
 * is passed at call time and caches nothing, so rotation or a theme change shows up on the next
 * call. The enabling helpers walk a view tree recursively. The bar-height helpers fall back to 0
 * when a value cannot be found.
 */
package fm.player.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import fm.player.R;

/**
 * Sizes, theme attributes, toasts and view states used across the screens.
 */
public class UiUtils {

    /** Alpha of a settings row that is disabled. */
    private static final float DISABLED_ROW_ALPHA = 0.5f;

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the screen density and round gives the nearest pixel. For
        // example, 10 dp at density 1.5 gives 15 px, and 3 dp at density 2.625 gives 7.875, which
        // rounds to 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The colour that the theme gives the attribute.
     */
    public static int attributeToColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references, so value describes the final resource. When the
        // attribute is missing, value keeps its defaults (resourceId 0, data 0), and the method
        // returns 0.
        context.getTheme().resolveAttribute(attr, value, true);
        // A result below the colour-int types that has a resource id is loaded through Resources.
        // Otherwise data already holds the ARGB colour.
        if (value.resourceId != 0 && value.type < TypedValue.TYPE_FIRST_COLOR_INT) {
            return context.getResources().getColor(value.resourceId);
        }
        return value.data;
    }

    /**
     * The dimension that the theme gives the attribute, in pixels; 0 when the theme has none.
     */
    public static int attributeToPx(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            // Converts the packed dimension in its own unit (dp, sp, px) to whole pixels for this
            // display.
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getActionBarHeightPixels(Activity activity) {
        // Resolved from the activity's theme; 0 when the theme sets no actionBarSize.
        return attributeToPx(activity, R.attr.actionBarSize);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        // The platform's dimension is looked up by name at run time. getIdentifier returns 0 when
        // there is no such resource, and then 0 px is returned instead of an exception.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getDisplayHeightPixels(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    public static int getDisplayWidthPixels(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        // A new DisplayMetrics is filled on each call, so the sizes follow the current rotation.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static void showToast(Context context, int stringId, int duration) {
        Toast.makeText(context, stringId, duration).show();
    }

    /**
     * The toast that a long press on an icon-only button shows: what the button does.
     */
    public static void showContentDescriptionToast(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Enables or disables the view and every view inside it.
     */
    public static void setEnabled(boolean enabled, View view) {
        // The view is set first, then every descendant, depth first. All get the same flag
        // whatever their earlier state.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(enabled, group.getChildAt(i));
            }
        }
    }

    /**
     * Shows a settings row, with its labels, as enabled or dimmed.
     */
    public static void setSettingRowUiEnabled(View row, boolean enabled) {
        setEnabled(enabled, row);
        // Alpha on the row dims its whole subtree at once; 1 restores full opacity.
        row.setAlpha(enabled ? 1f : DISABLED_ROW_ALPHA);
    }

    /**
     * Hides the views inside the view from accessibility, so that the view's own description
     * stands for all of it.
     */
    public static void disableChildsAccesibility(View view) {
        // Only the direct children are marked. NO_HIDE_DESCENDANTS also hides everything below
        // them, while the view itself stays reachable. A view that is not a group is left
        // unchanged.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * True when the text view's laid-out text is cut with an ellipsis.
     */
    public static boolean isTextEllipsided(TextView textView) {
        Layout layout = textView.getLayout();
        // getLayout is null until the first layout pass, so an unmeasured view reads as not
        // ellipsized.
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        // Only the last laid-out line is checked. With 3 lines the ellipsis count of line index 2
        // decides, and a layout with no lines gives false.
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    public static void enterImmersiveMode(Activity activity) {
        // The LAYOUT flags keep the content laid out as if the bars were hidden, so it does not
        // jump when they go. With IMMERSIVE_STICKY, a swipe shows the bars briefly and they hide
        // again by themselves.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void exitImmersiveMode(Activity activity) {
        // Keeping only LAYOUT_STABLE clears every hide flag, so both bars return.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
