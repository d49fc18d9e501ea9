/*
 * Helpers that fit swipeable episode rows to the left and right swipe action settings, which are
 * read afresh on every call. getSwipeViewBackgrounds inflates the front and back layouts for one
 * side into a SwipeViewBackground. changeSwipeItemBackground later looks those backgrounds up in a
 * SwipeViewGroup under keys -1 (left) and 1 (right), flips each one to its front or back layout,
 * and stores the colors that the group's showBackground paints with. shouldDismiss decides whether
 * a swipe removes the row.
 */
package fm.player.ui.swipeitem;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.utils.PrefUtils;

public class SwipeUtils {

    // Swipe action values: 1 = mark played, 2 = play later

    public static void changeSwipeItemBackground(Context context, SwipeViewGroup swipeViewGroup, boolean isPlayLater, boolean isMarkPlayed) {

        // Each action has an initial and a swiped color. The monochrome pair replaces an action's
        // pair below when that action's flag is set.
        int playLaterInitBackground = context.getResources().getColor(R.color.swipe_episode_item_background_init_left);
        int playLaterBackground = context.getResources().getColor(R.color.swipe_episode_item_background_left);

        int markPlayedInitBackground = context.getResources().getColor(R.color.swipe_episode_item_background_init);
        int markPlayedBackground = context.getResources().getColor(R.color.swipe_episode_item_background);

        int monochromeInitBackground = context.getResources().getColor(R.color.swipe_episode_item_background_init_monochrome);
        int monochromeBackground = context.getResources().getColor(R.color.swipe_episode_item_background_monochrome);

        Settings settings = Settings.getInstance(context);
        int swipeActionLeft = settings.getSwipeActionLeft();
        int swipeActionRight = settings.getSwipeActionRight();

        // Keys -1 and 1 match the left and right cases in SwipeViewGroup.showBackground. Despite
        // the names, these hold whichever action each side is set to, and either may be null if
        // nothing was added at that key.
        SwipeViewBackground playLaterBackgroundViewLeft = swipeViewGroup.getBackground(-1);
        SwipeViewBackground playLaterBackgroundViewRight = swipeViewGroup.getBackground(1);

        // The colors are only stored here and take effect the next time showBackground paints a
        // background.
        if (isPlayLater) {
            swipeViewGroup.setPlayLaterActionColors(monochromeInitBackground, monochromeBackground);
        } else {
            swipeViewGroup.setPlayLaterActionColors(playLaterInitBackground, playLaterBackground);
        }

        // update mark played background
        if (isMarkPlayed) {
            swipeViewGroup.setMarkPlayedActionColors(monochromeInitBackground, monochromeBackground);
        } else {
            swipeViewGroup.setMarkPlayedActionColors(markPlayedInitBackground, markPlayedBackground);
        }

        // When both sides share one action, that action's flag drives both views. For example,
        // with both sides set to 2 and isPlayLater true, each view shows its back layout.
        if (swipeActionLeft == swipeActionRight && swipeActionLeft == 2) {
            if (!isPlayLater) {
                playLaterBackgroundViewLeft.showFront();
                playLaterBackgroundViewRight.showFront();
            } else {
                playLaterBackgroundViewLeft.showBack();
                playLaterBackgroundViewRight.showBack();
            }
        } else if (swipeActionLeft == swipeActionRight && swipeActionLeft == 1) {
            if (!isMarkPlayed) {
                playLaterBackgroundViewLeft.showFront();
                playLaterBackgroundViewRight.showFront();
            } else {
                playLaterBackgroundViewLeft.showBack();
                playLaterBackgroundViewRight.showBack();
            }
        } else {
            // When the actions differ, each side follows its own action's flag. For example, left
            // 2 and right 1 with isPlayLater false and isMarkPlayed true show the left front and
            // the right back. An action other than 1 or 2 leaves that side unchanged.
            if (swipeActionLeft == 2) {
                if (playLaterBackgroundViewLeft != null) {
                    if (!isPlayLater) {
                        playLaterBackgroundViewLeft.showFront();
                    } else {
                        playLaterBackgroundViewLeft.showBack();
                    }
                }
            } else if (swipeActionLeft == 1) {
                if (playLaterBackgroundViewLeft != null) {
                    if (!isMarkPlayed) {
                        playLaterBackgroundViewLeft.showFront();
                    } else {
                        playLaterBackgroundViewLeft.showBack();
                    }
                }
            }

            if (swipeActionRight == 2) {
                if (playLaterBackgroundViewRight != null) {
                    if (!isPlayLater) {
                        playLaterBackgroundViewRight.showFront();
                    } else {
                        playLaterBackgroundViewRight.showBack();
                    }
                }
            } else if (swipeActionRight == 1) {
                if (playLaterBackgroundViewRight != null) {
                    if (!isMarkPlayed) {
                        playLaterBackgroundViewRight.showFront();
                    } else {
                        playLaterBackgroundViewRight.showBack();
                    }
                }
            }

        }

    }

    /**
     * isRemove true reads the left action and inflates the left-side layouts, and false reads the
     * right. The first layout becomes the front, shown while the flag is unset, and the second
     * becomes the back. An action other than 1 or 2 yields an empty background whose showFront and
     * showBack do nothing.
     */
    public static SwipeViewBackground getSwipeViewBackgrounds(Context context, boolean isRemove) {
        SwipeViewBackground swipeViewBackground = new SwipeViewBackground(context);
        Settings settings = Settings.getInstance(context);

        if (isRemove) {
            switch (settings.getSwipeActionLeft()) {
                case 2:
                    swipeViewBackground.addViews(
                            View.inflate(context, R.layout.swipe_episode_item_play_later_add, null),
                            View.inflate(context, R.layout.swipe_episode_item_play_later_remove, null));

                    break;
                case 1:
                    swipeViewBackground.addViews(
                            View.inflate(context, R.layout.swipe_episode_item_mark_played_left, null),
                            View.inflate(context, R.layout.swipe_episode_item_mark_unplayed_left, null));
                    break;
                default:
                    break;
            }

        } else {
            switch (settings.getSwipeActionRight()) {
                case 2:
                    swipeViewBackground.addViews(
                            View.inflate(context, R.layout.swipe_episode_item_play_later_add_right, null),
                            View.inflate(context, R.layout.swipe_episode_item_play_later_remove_right, null));

                    break;
                case 1:
                    swipeViewBackground.addViews(
                            View.inflate(context, R.layout.swipe_episode_item_mark_played, null),
                            View.inflate(context, R.layout.swipe_episode_item_mark_unplayed, null));
                    break;
                default:
                    break;
            }
        }

        return swipeViewBackground;
    }

    /**
     * A null view is ignored. The framework counts nested setHasTransientState(true) calls and
     * needs one false for each, so checking the current state first stops repeated enable or
     * disable calls from stacking.
     */
    public static void setTransientState(View view, boolean enable) {
        if (view != null) {
            if (enable) {
                if (!ViewCompat.hasTransientState(view)) {
                    ViewCompat.setHasTransientState(view, true);
                }
            } else {
                if (ViewCompat.hasTransientState(view)) {
                    ViewCompat.setHasTransientState(view, false);
                }
            }
        }
    }

    /**
     * Direction -1 is a left swipe and 1 is a right swipe, matching the left and right actions. A
     * row is dismissed only when the swiped side's action is 1 and played episodes are hidden.
     */
    public static boolean shouldDismiss(Context context, int direction) {
        Settings settings = Settings.getInstance(context);

        // Played episodes count as shown if either the setting or the temporary preference says
        // so, and then no swipe dismisses.
        boolean showPlayed = settings.getShowPlayedEpisodes() || PrefUtils.getShowPlayedEpisodesTemp(context);

        int leftAction = settings.getSwipeActionLeft();
        int rightAction = settings.getSwipeActionRight();

        // With left 1, right 2 and played episodes hidden, direction -1 returns true and direction
        // 1 returns false. With both sides 1, any direction returns true.
        if (leftAction == 1 && rightAction == 1) {
            return !showPlayed ? Boolean.TRUE : Boolean.FALSE;

        } else if (leftAction == 1) {
            return (!showPlayed && direction == -1) ? Boolean.TRUE : Boolean.FALSE;

        } else if (rightAction == 1) {
            return (!showPlayed && direction == 1) ? Boolean.TRUE : Boolean.FALSE;
        }

        return false;
    }
}
