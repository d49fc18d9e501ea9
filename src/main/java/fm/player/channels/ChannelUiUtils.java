/*
 * Styles channel pill TextViews and switches a pill and its card between a selected and a normal
 * look. setupPill sets the text, size and padding once. updatePillBackground is then called
 * whenever the card's selected state may have changed; it reads card.isSelected() to pick the card
 * background, the end icon and the text color.
 */
package fm.player.channels;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import fm.player.R;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.UiUtils;

public class ChannelUiUtils {

    public static void setupPill(Context context, TextView pill, String title) {
        // The start side gets padding plus drawablePadding, 8 + 6 = 14dp, while the other sides
        // get 8dp.
        int padding = UiUtils.dpToPx(context, 8);
        int drawablePadding = UiUtils.dpToPx(context, 6);
        pill.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        pill.setGravity(Gravity.CENTER);
        pill.setText(title);
        // From API 17, relative padding puts the wider side at the start edge, which flips in
        // right-to-left layouts; older versions fall back to a fixed left side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pill.setPaddingRelative(padding + drawablePadding, padding, padding, padding);
        } else {
            pill.setPadding(padding + drawablePadding, padding, padding, padding);
        }

        pill.setCompoundDrawablePadding(drawablePadding);
    }

    public static void updatePillBackground(Context context, TextView pill, Drawable backgroundNormal, Drawable backgroundSelected, Drawable iconNormal, Drawable iconSelected, FrameLayout card) {
        if (card.isSelected()) {
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                card.setBackground(backgroundSelected);
            } else {
                card.setBackgroundDrawable(backgroundSelected);
            }

            // The icon takes the third slot: the end side on API 17 and above, the right side
            // before that.
            if (Build.VERSION.SDK_INT >= 17) {
                pill.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconSelected, null);
            } else {
                pill.setCompoundDrawablesWithIntrinsicBounds(null, null, iconSelected, null);
            }
            // Selected pills use white text over the selected background; unselected ones use the
            // theme accent color.
            pill.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                card.setBackground(backgroundNormal);
            } else {
                card.setBackgroundDrawable(backgroundNormal);
            }

            if (Build.VERSION.SDK_INT >= 17) {
                pill.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconNormal, null);
            } else {
                pill.setCompoundDrawablesWithIntrinsicBounds(null, null, iconNormal, null);
            }
            pill.setTextColor(ActiveTheme.getAccentColor(context));
        }
    }

}
