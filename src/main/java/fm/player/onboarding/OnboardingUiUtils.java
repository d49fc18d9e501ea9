/*
 * Builds tappable channel pills inside a FlowLayout for onboarding and keeps three caller-owned
 * selection lists in step with the user's taps. addChannelsTags creates one FrameLayout-wrapped
 * text pill per channel and marks as selected each pill whose id is in selectedIds. It either
 * rebuilds the layout or splices the new pills in after an existing tagged pill.
 * updatePillBackground maps a pill's selected state to its background, trailing icon and text
 * color, and it runs both when the pill is created and on every tap.
 */
package fm.player.onboarding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wefika.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.eventsbus.Events;
import fm.player.ui.customviews.TextViewRobotoRegular;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;

import java.util.ArrayList;

/**
 * Utility class for building the selectable channel pills used in onboarding channel selection.
 */
public class OnboardingUiUtils {

    /**
     * The three channelsSelected* lists are changed later from click handlers, so the caller must
     * keep these same list instances and read them after taps. selectedIds is read only here, to
     * set each pill's starting state.
     */
    public static void addChannelsTags(final Context context, FlowLayout layout, ArrayList<ChannelOnboard> channels, ArrayList<String> selectedIds,
                                       final ArrayList<ChannelOnboard> channelsSelectedChannels, final ArrayList<String> channelsSelectedChannelsIDs, final ArrayList<String> channelsSelectedChannelsTitles, boolean keepExisting,
                                       String selectedTagId) {

        // Without keepExisting the layout is cleared and the pills are appended in channel order.
        if (!keepExisting) {
            layout.removeAllViews();
        }

        int strokeColor = ColorUtils.getThemedColor(context, R.attr.themedPrimaryColor);
        final Drawable iconAdd = ImageUtils.getColoredDrawable(context, R.drawable.ic_add_white_18dp, strokeColor);
        final Drawable iconDone = ImageUtils.getColoredDrawable(context, R.drawable.ic_done_white_18dp, context.getResources().getColor(R.color.white));
        // dpToPx converts density-independent units to pixels; for example, margin8 at a density
        // of 2.0 is 16 px.
        int margin8 = UiUtils.dpToPx(context, 8);
        int margin6 = UiUtils.dpToPx(context, 6);
        int margin4 = UiUtils.dpToPx(context, 4);
        int insertIndex = 0;

        // new pills are inserted after the last child tagged with selectedTagId
        if (keepExisting) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Each child is expected to carry a tag, as every pill gets its id tag below. The
                // loop keeps the last match; if nothing matches, insertIndex stays 0 and the first
                // new pill lands at index 1. Example: tags [a, b, c] with selectedTagId b give
                // insertIndex 1, so the new pills go to 2, 3 and so on, ahead of c.
                if (layout.getChildAt(i).getTag().equals(selectedTagId)) {
                    insertIndex = i;
                }
            }
        }

        for (final ChannelOnboard channel : channels) {

            final String title = channel.title;
            final String id = channel.id;

            // Both backgrounds are fetched inside the loop, once per pill, while the two icons
            // above are shared by all pills.
            final Drawable backgroundStroke = ImageUtils.getColoredDrawable(context, R.drawable.pill_stroke, strokeColor);
            final Drawable backgroundColor = ImageUtils.getColoredDrawable(context, R.drawable.pill, strokeColor);


            final FrameLayout pillContainer = new FrameLayout(context);
            final TextViewRobotoRegular pillView = new TextViewRobotoRegular(context);

            pillContainer.addView(pillView);

            // The minimum width is six times 8 dp, which is 48 dp.
            pillContainer.setMinimumWidth(margin8 * 6);
            pillView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            pillView.setGravity(Gravity.CENTER);
            pillView.setText(title);
            pillContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is flipped before the redraw because updatePillBackground reads
                    // isSelected to choose the look.
                    pillContainer.setSelected(!pillContainer.isSelected());
                    updatePillBackground(context, pillView, backgroundStroke, backgroundColor, iconAdd, iconDone, pillContainer);

                    if (pillContainer.isSelected()) {
                        // The id, title and channel object are added together here and removed
                        // together below.
                        channelsSelectedChannelsIDs.add(id);
                        channelsSelectedChannelsTitles.add(title);
                        channelsSelectedChannels.add(channel);

                        // An event is posted only on selection; deselecting posts nothing.
                        EventBus.getDefault().post(new Events.OnboardingTopicSelected(id));

                    } else {
                        // ArrayList.remove(Object) drops only the first equal entry and does
                        // nothing when none is present. That is the case for a pill preselected
                        // through selectedIds whose entries were never added here.
                        channelsSelectedChannelsIDs.remove(id);
                        channelsSelectedChannelsTitles.remove(title);
                        channelsSelectedChannels.remove(channel);
                    }
                }
            });

            // Preselection sets only the view state; it adds nothing to the three selection lists.
            if (selectedIds.contains(id)) {
                pillContainer.setSelected(true);
            }
            updatePillBackground(context, pillView, backgroundStroke, backgroundColor, iconAdd, iconDone, pillContainer);
            // This id tag is what later keepExisting calls compare against selectedTagId.
            pillContainer.setTag(id);

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin4, margin6, margin4, margin4);
            if (keepExisting) {
                // The pre-increment puts each new pill one slot after the previous one, so the
                // batch keeps channel order.
                layout.addView(pillContainer, ++insertIndex, layoutParams);
            } else {
                layout.addView(pillContainer, layoutParams);
            }
        }
    }

    /**
     * Restyles a pill from pillContainer.isSelected(). A selected pill gets the filled background,
     * the done icon and white text; an unselected pill gets the stroke background, the add icon
     * and the themed color. Padding is reapplied on every call.
     */
    private static void updatePillBackground(Context context, TextView pillView, Drawable backgroundStroke, Drawable backgroundColor, Drawable iconAdd, Drawable iconDone, FrameLayout pillContainer) {

        int padding9 = UiUtils.dpToPx(context, 9);
        int padding8 = UiUtils.dpToPx(context, 8);
        int padding6 = UiUtils.dpToPx(context, 6);
        int strokeColor = ColorUtils.getThemedColor(context, R.attr.themedPrimaryColor);

        // The start padding is 14 dp (8 + 6) and the other sides are 8 dp. API 17 and up use
        // start/end so the padding mirrors in right-to-left layouts; older versions fall back to
        // left/right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pillView.setPaddingRelative(padding8 + padding6, padding8, padding8, padding8);
        } else {
            pillView.setPadding(padding8 + padding6, padding8, padding8, padding8);
        }
        pillView.setCompoundDrawablePadding(padding6);


        if (pillContainer.isSelected()) {
            // setBackground exists from API 16; the deprecated setBackgroundDrawable covers older
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pillContainer.setBackground(backgroundColor);
            } else {
                pillContainer.setBackgroundDrawable(backgroundColor);
            }

            // The icon goes in the trailing compound slot, after the text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                pillView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconDone, null);
            } else {
                pillView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDone, null);
            }

            pillView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pillContainer.setBackground(backgroundStroke);
            } else {
                pillContainer.setBackgroundDrawable(backgroundStroke);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                pillView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconAdd, null);
            } else {
                pillView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconAdd, null);
            }

            pillView.setTextColor(strokeColor);
        }
    }
}
