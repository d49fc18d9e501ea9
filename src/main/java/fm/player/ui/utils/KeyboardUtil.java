/*
 * Reports soft-keyboard changes by watching global layout passes on the activity's decor view and
 * comparing the screen height with the bottom of the visible window frame. The constructor stores
 * the views and mode, then calls enable, which registers both layout listeners; each listener acts
 * only when mMode matches its own mode. In MODE_KEYBOARD_VISIBILITY the class posts an event on
 * the default EventBus when the keyboard appears or disappears. In MODE_EDIT_TEXT_SCROLL it pads
 * the bottom of contentView by the keyboard height instead. Static helpers show or hide the
 * keyboard through InputMethodManager.
 */
package fm.player.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import de.greenrobot.event.EventBus;

import fm.player.eventsbus.Events;

public class KeyboardUtil {
    public static final int MODE_NONE = 0;
    public static final int MODE_EDIT_TEXT_SCROLL = 1;
    public static final int MODE_KEYBOARD_VISIBILITY = 2;

    private View contentView;
    private View decorView;
    private Activity mActivity;
    private int mMode;
    /**
     * Last visibility posted, so an event goes out only on a change and not on every layout pass.
     */
    private boolean mIsKeyboardVisible;

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutKeyboardVisibilityListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int systemUiVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();
            if (mMode == MODE_KEYBOARD_VISIBILITY) {

                Rect r = new Rect();
                //r will be populated with the coordinates of the area of the window that is still visible.
                decorView.getWindowVisibleDisplayFrame(r);

                // Screen height minus the visible bottom; for example a 1920-pixel screen with a
                // visible bottom of 1200 gives 720, which counts as the keyboard being shown,
                // while 0 counts as hidden.
                int heightDiff = decorView.getContext().getResources().getDisplayMetrics().heightPixels - r.bottom;
                if (heightDiff != 0) {
                    if (!mIsKeyboardVisible) {
                        EventBus.getDefault().post(new Events.OnKeyboardVisibilityChangedEvent(true));
                        mIsKeyboardVisible = true;
                    }
                } else {
                    if (mIsKeyboardVisible) {
                        EventBus.getDefault().post(new Events.OnKeyboardVisibilityChangedEvent(false));
                        mIsKeyboardVisible = false;
                    }
                }


            }
        }
    };

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mMode == MODE_EDIT_TEXT_SCROLL) {
                int systemUiVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();

                Rect r = new Rect();
                //r will be populated with the coordinates of the area of the window that is still visible.
                decorView.getWindowVisibleDisplayFrame(r);

                int heightDiff = decorView.getContext().getResources().getDisplayMetrics().heightPixels - r.bottom;
                // Any nonzero gap becomes the bottom padding, and left, top and right padding are
                // set to 0.
                if (heightDiff != 0) {

                    // Padding is written only when it differs, so a layout pass caused by the
                    // change finds the same value next time and stops there.
                    if (contentView.getPaddingBottom() != heightDiff) {
                        contentView.setPadding(0, 0, 0, heightDiff);
                    }
                } else {
                    if (contentView.getPaddingBottom() != 0) {
                        contentView.setPadding(0, 0, 0, 0);
                    }
                }


            }
        }
    };

    public KeyboardUtil(Activity activity, View contentView, int mode) {
        decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        mActivity = activity;
        mMode = mode;
        enable();
    }

    /**
     * Removes the edit-text listener only on Lollipop and later, matching enable, which adds it
     * only there; older releases need the deprecated removal call.
     */
    public void disable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutKeyboardVisibilityListener);

        } else {
            //noinspection deprecation
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutKeyboardVisibilityListener);
        }


    }

    /**
     * The constructor already calls this, so it is meant to follow a disable.
     */
    public void enable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutKeyboardVisibilityListener);

    }

    /**
     * Does nothing without a focused view; SHOW_FORCED toggles the input method rather than simply
     * showing it.
     */
    public static void showKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Uses the focused view's window token, so with no focus nothing is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    /**
     * A null token makes this a no-op, and a null manager is checked before use.
     */
    public static void hideKeyboard(Context context, IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(windowToken,
                        0);
            }
        }
    }

}
