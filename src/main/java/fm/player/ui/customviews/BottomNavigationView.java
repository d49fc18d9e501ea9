/*
 * Bottom navigation bar with five items that tracks one selected item and reports taps through a
 * NavigationListener. Construction inflates the layout, binds the fields, paints the background
 * and ripple selectors from the active theme, and labels the playlists item by feature flags. A
 * tap on an unselected item first calls the listener's matching callback and then marks the item
 * selected, recoloring every item. A tap on the already selected item calls onSelectedClickedAgain
 * instead. The select methods change the highlight without calling the listener, and a long press
 * on the selected Downloads, Shows or Playlists item posts an overflow-menu event.
 */
package fm.player.ui.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.premium.Features;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.themes.views.ImageViewTintBodyText2Color;
import fm.player.ui.utils.ColorUtils;
import fm.player.utils.Alog;

public class BottomNavigationView extends LinearLayout {

    private final static String TAG = "BottomNavigationView";

    /**
     * Each item callback runs before the highlight moves, so the bar still shows the previous item
     * while it runs; onSelectedClickedAgain is shared by all five items.
     */
    public interface NavigationListener {
        void onDiscover();
        void onDownloads();
        void onShows();
        void onPlaylists();
        void onSettings();
        void onSelectedClickedAgain();
    }

    @Bind(R.id.bottom_navigation_controls) ViewGroup mControls;

    @Bind(R.id.navigation_discover) View mDiscover;

    @Bind(R.id.navigation_downloads) View mDownloads;

    @Bind(R.id.navigation_shows) View mShows;

    @Bind(R.id.navigation_playlists) View mPlaylists;

    @Bind(R.id.navigation_playlists_title) TextView mPlaylistsTitle;

    @Bind(R.id.navigation_settings) View mSettings;

    /**
     * Holds the view id of the selected item; it is 0 until the first setSelected, so no item
     * counts as selected and the first tap on any item goes to its regular callback.
     */
    private int mSelectedItemIdRes;
    /**
     * Optional; while it is null, taps still change the selection but no callback runs.
     */
    private NavigationListener mListener;


    public BottomNavigationView(Context context) {
        super(context);
        init();
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Theme values 2 and 3 highlight with the body text color, and every other value highlights
     * with the accent color.
     */
    private int getSelectedColor() {
        int theme = Settings.getInstance(getContext()).display().getTheme();
        if (theme == 3 || theme == 2) {
            return ActiveTheme.getBodyText1Color(getContext());
        }
        return ActiveTheme.getAccentColor(getContext());
    }

    private Drawable getSelector() {
        // The ripple color comes from the selected color passed through adjustAlpha with factor
        // 0.2f; the single empty state set matches every view state, so one color is used
        // throughout. With null content and null mask, RippleDrawable draws no background and its
        // ripple is unbounded.
        int defaultColor = ColorUtils.adjustAlpha(getSelectedColor(), 0.2f);
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{}}, new int[]{defaultColor});
        return new RippleDrawable(colorStateList, null, null);
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        setFocusable(true);
        setFocusableInTouchMode(true);

        setClickable(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.bottom_navigation, this);
        ButterKnife.bind(this, view);

        mControls.setBackgroundColor(ActiveTheme.getBackgroundColor(getContext()));

        // RippleDrawable exists only from API 21, so older devices keep the backgrounds from the
        // layout.
        if (Build.VERSION.SDK_INT >= 21) {
            mDiscover.setBackground(getSelector());
            mDownloads.setBackground(getSelector());
            mShows.setBackground(getSelector());
            mPlaylists.setBackground(getSelector());
            mSettings.setBackground(getSelector());
        }

        // The playlists label is used when either playlists flag is on; otherwise the item is
        // titled as play later.
        mPlaylistsTitle.setText(Features.playlists(getContext()) || Features.grandfatherPlaylists(getContext()) ? R.string.bottom_navigation_playlists : R.string.main_tab_play_later);
    }

    @OnClick (R.id.navigation_discover)
    void discover() {
        // A second tap on the selected item returns before setSelected, so nothing is recolored.
        if (isSelected(R.id.navigation_discover)) {
            if (mListener != null) {
                mListener.onSelectedClickedAgain();
            }
            return;
        }
        if (mListener != null) {
            mListener.onDiscover();
        }
        setSelected(R.id.navigation_discover);
    }

    @OnLongClick (R.id.navigation_discover)
    boolean onLongDiscover() {
        // When the item is not selected, false lets the press fall through to default handling; on
        // the selected Discover item the press is consumed with no other action.
        if (!isSelected(R.id.navigation_discover)) {
            return false;
        }
        return true;
    }

    @OnClick (R.id.navigation_downloads)
    void downloads() {
        if (isSelected(R.id.navigation_downloads)) {
            if (mListener != null) {
                mListener.onSelectedClickedAgain();
            }
            return;
        }
        if (mListener != null) {
            mListener.onDownloads();
        }
        setSelected(R.id.navigation_downloads);
    }

    @OnLongClick (R.id.navigation_downloads)
    boolean onLongDownloads() {
        if (!isSelected(R.id.navigation_downloads)) {
            return false;
        }
        // The event carries the item's id so its receiver can tell which item asked for the menu.
        EventBus.getDefault().post(new Events.OpenOverflowMenu(R.id.navigation_downloads));
        return true;
    }

    @OnClick (R.id.navigation_shows)
    void shows() {
        if (isSelected(R.id.navigation_shows)) {
            if (mListener != null) {
                mListener.onSelectedClickedAgain();
            }
            return;
        }
        if (mListener != null) {
            mListener.onShows();
        }
        setSelected(R.id.navigation_shows);
    }

    @OnLongClick (R.id.navigation_shows)
    boolean onLongShows() {
        if (!isSelected(R.id.navigation_shows)) {
            return false;
        }
        EventBus.getDefault().post(new Events.OpenOverflowMenu(R.id.navigation_shows));
        return true;
    }

    @OnClick (R.id.navigation_playlists)
    void playlists() {
        if (isSelected(R.id.navigation_playlists)) {
            if (mListener != null) {
                mListener.onSelectedClickedAgain();
            }
            return;
        }
        if (mListener != null) {
            mListener.onPlaylists();
        }
        setSelected(R.id.navigation_playlists);
    }

    @OnLongClick (R.id.navigation_playlists)
    boolean onLongPlaylists() {
        if (!isSelected(R.id.navigation_playlists)) {
            return false;
        }
        EventBus.getDefault().post(new Events.OpenOverflowMenu(R.id.navigation_playlists));
        return true;
    }

    @OnClick (R.id.navigation_settings)
    void settings() {
        if (isSelected(R.id.navigation_settings)) {
            if (mListener != null) {
                mListener.onSelectedClickedAgain();
            }
            return;
        }
        if (mListener != null) {
            mListener.onSettings();
        }
        setSelected(R.id.navigation_settings);
    }

    @OnLongClick (R.id.navigation_settings)
    boolean onLongSettings() {
        if (!isSelected(R.id.navigation_settings)) {
            return false;
        }
        return true;
    }

    private boolean isSelected(int itemIdRes) {
        return mSelectedItemIdRes == itemIdRes;
    }

    /**
     * Loops over every child of mControls and expects each one to be a ViewGroup whose child 0 is
     * an ImageViewTintBodyText2Color and whose child 1 is a TextView; any other structure fails
     * the casts. The selected item gets full opacity and the selected color. Every other item gets
     * the default color and an image alpha equal to that color's own alpha, for example 138 / 255
     * ≈ 0.54.
     */
    private void setSelected(int itemIdRes) {
        mSelectedItemIdRes = itemIdRes;

        int selectedColor = getSelectedColor();
        int defaultColor = ActiveTheme.getBodyText2Color(getContext());
        int alpha = Color.alpha(defaultColor);

        Alog.v(TAG, "setSelected: alpha: " + alpha);

        int controlsCount = mControls.getChildCount();
        for (int i = 0; i < controlsCount; i++) {
            ViewGroup controlView = (ViewGroup)mControls.getChildAt(i);
            ImageViewTintBodyText2Color imageView = (ImageViewTintBodyText2Color)controlView.getChildAt(0);
            TextView textView = (TextView)controlView.getChildAt(1);

            boolean selected = controlView.getId() == itemIdRes;

            imageView.setAlpha(selected ? 1f : alpha / 255f);
            imageView.tint(selected ? selectedColor : defaultColor);
            textView.setTextColor(selected ? selectedColor : defaultColor);
        }
    }

    /**
     * Moves the highlight without calling the listener, so callers can match the bar to a screen
     * shown by other means.
     */
    public void selectDiscover() {
        setSelected(R.id.navigation_discover);
    }

    public void selectDownloads() {
        setSelected(R.id.navigation_downloads);
    }

    public void selectShows() {
        setSelected(R.id.navigation_shows);
    }

    public void selectPlaylists() {
        setSelected(R.id.navigation_playlists);
    }

    public void selectSettings() {
        setSelected(R.id.navigation_settings);
    }

    /**
     * Passing null turns off callbacks; taps still move the selection.
     */
    public void setNavigationListener(NavigationListener listener) {
        mListener = listener;
    }
}
