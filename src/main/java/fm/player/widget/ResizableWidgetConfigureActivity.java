/*
 * Lets the user choose a home-screen widget's look before it is placed: light or dark, solid or
 * semitransparent, square or rounded corners. onCreate marks the result as cancelled and binds the
 * views. It makes the eight preview layouts inert and colours their labels, shows the preview pair
 * matching the checkboxes, and reads the widget id from the launching intent, finishing at once if
 * there is none. Taps on a preview check the matching radio button, and checkbox changes switch
 * which previews are visible. The create button turns the three choices into a style number from 1
 * to 8, stores it, refreshes the widget and returns RESULT_OK with the widget id.
 */
package fm.player.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnLongClick;

import fm.player.R;
import fm.player.ui.BaseActivity;
import fm.player.utils.PrefUtils;

public class ResizableWidgetConfigureActivity extends BaseActivity {

    /**
     * Stays invalid when the intent carries no id, which makes onCreate finish the activity.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * The bound fields are package-private so the view binder in the same package can assign and
     * clear them.
     */
    @Bind(R.id.light_style_radio_button)
    RadioButton lightStyleRadioButton;
    @Bind(R.id.dark_style_radio_button)
    RadioButton darkStyleRadioButton;
    @Bind(R.id.light_widget_button)
    FrameLayout lightWidgetButton;
    @Bind(R.id.dark_widget_button)
    FrameLayout darkWidgetButton;
    @Bind(R.id.style_semitransparent_checkbox)
    CheckBox semitransparentStyleCheckbox;
    @Bind(R.id.rounded_corners_style_checkbox)
    CheckBox roundedCornersStyleCheckbox;
    @Bind(R.id.include_light_solid)
    FrameLayout mIncludeLightSolid;
    @Bind(R.id.include_light_solid_rounded)
    FrameLayout mIncludeLightSolidRounded;
    @Bind(R.id.include_light_semi_transparent)
    FrameLayout mIncludeLightSolidSemiTransparent;
    @Bind(R.id.include_light_semi_transparent_rounded)
    FrameLayout mIncludeLightSolidSemiTransparentRounded;
    @Bind(R.id.include_dark_solid)
    FrameLayout mIncludeDarkSolid;
    @Bind(R.id.include_dark_solid_rounded)
    FrameLayout mIncludeDarkSolidRounded;
    @Bind(R.id.include_dark_semi_transparent)
    FrameLayout mIncludeDarkSolidSemiTransparent;
    @Bind(R.id.include_dark_semi_transparent_rounded)
    FrameLayout mIncludeDarkSolidSemiTransparentRounded;
    /**
     * Read in onCreate before setIncludedLayouts uses it for the light previews' labels.
     */
    private int darkWidgetTitleColor;

    /**
     * Only checks the light button; nothing in this class unchecks the dark one. The isChecked
     * guard skips a redundant setChecked when it is already on.
     */
    @OnClick(R.id.light_widget_button)
    void setLightStyleChecked() {
        if (!lightStyleRadioButton.isChecked()) {
            lightStyleRadioButton.setChecked(true);
        }
    }

    @OnClick(R.id.dark_widget_button)
    void setDarkStyleChecked() {
        if (!darkStyleRadioButton.isChecked()) {
            darkStyleRadioButton.setChecked(true);
        }
    }

    /**
     * Returning true consumes the long press, so the frame's click handler does not also run.
     */
    @OnLongClick(R.id.light_widget_button)
    boolean setLightStyleContentDescription() {
        showContentDesriptionToast(R.string.resizable_widget_configure_light_style_button_content_description);
        return true;
    }

    @OnLongClick(R.id.dark_widget_button)
    boolean setDarkStyleContentDescription() {
        showContentDesriptionToast(R.string.resizable_widget_configure_dark_style_button_content_description);
        return true;
    }

    /**
     * Both checkbox handlers and the rounded-corners handler call the same refresh, which reads
     * the current state of the two checkboxes.
     */
    @OnCheckedChanged(R.id.style_semitransparent_checkbox)
    void showPreviewOpacityStyle() {
        setIncludedLayoutsVisibility();
    }

    @OnClick(R.id.style_semitransparent_checkbox)
    void showPreviewSemitransparentStyle() {
        setIncludedLayoutsVisibility();
    }

    @OnCheckedChanged(R.id.rounded_corners_style_checkbox)
    void showPreviewCornersStyle() {
        setIncludedLayoutsVisibility();
    }

    /**
     * The dark style is used whenever the light button is not checked, including the case where
     * neither radio button is checked.
     */
    @OnClick(R.id.create_widget_button)
    void createWidget() {
        if (lightStyleRadioButton.isChecked()) {
            createWidget(true);
        } else {
            createWidget(false);
        }
    }

    @OnLongClick(R.id.create_widget_button)
    boolean createWidgetContentDescription() {
        showContentDesriptionToast(R.string.resizable_widget_configure_create_widget_button_content_description);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A cancelled result is set first, so backing out or the early finish below tells the
        // widget host that configuration did not complete.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_resizable_widget_configure);
        darkWidgetTitleColor = getResources().getColor(R.color.resizable_widget_podcast_color);
        // Must follow setContentView, since the binder looks up views in the inflated layout.
        ButterKnife.bind(this, this);
        setIncludedLayouts();
        setIncludedLayoutsVisibility();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // finish() does not stop the rest of onCreate, but nothing follows it; the result stays
        // RESULT_CANCELED.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    private void createReturnIntent() {
        // The host reads EXTRA_APPWIDGET_ID from this result to tell which widget the OK applies
        // to.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * The style number works out to 1 + (dark ? 1 : 0) + (semitransparent ? 2 : 0) + (rounded ? 4
     * : 0). For example, a dark, semitransparent, rounded widget gives 1 + 1 + 2 + 4 = 8, and
     * light solid square gives 1.
     */
    private void createWidget(final boolean isLightStyle) {
        AppWidgetManager.getInstance(this);
        if (isLightStyle) {
            if (!semitransparentStyleCheckbox.isChecked()) {
                if (!roundedCornersStyleCheckbox.isChecked()) {
                    PrefUtils.setWidgetStyle(this, 1);
                } else {
                    PrefUtils.setWidgetStyle(this, 5);
                }
            } else {
                if (!roundedCornersStyleCheckbox.isChecked()) {
                    PrefUtils.setWidgetStyle(this, 3);
                } else {
                    PrefUtils.setWidgetStyle(this, 7);
                }
            }
        } else {
            if (!semitransparentStyleCheckbox.isChecked()) {
                if (!roundedCornersStyleCheckbox.isChecked()) {
                    PrefUtils.setWidgetStyle(this, 2);
                } else {
                    PrefUtils.setWidgetStyle(this, 6);
                }
            } else {
                if (!roundedCornersStyleCheckbox.isChecked()) {
                    PrefUtils.setWidgetStyle(this, 4);
                } else {
                    PrefUtils.setWidgetStyle(this, 8);
                }
            }
        }

        // Runs only after the style has been stored, then the result is returned and the activity
        // closes.
        WidgetProvider.updateWidget(this, 0);
        createReturnIntent();
    }

    /**
     * Recurses through nested groups but only changes leaf views; the ViewGroups themselves keep
     * their listeners and state. This leaves each preview as a display-only copy of the widget
     * layout.
     */
    private void disableChildsOnTouch(final ViewGroup view){
        final int count = view.getChildCount();
        for(int i = 0; i < count; i++){
            final View v = view.getChildAt(i);
            if(v instanceof ViewGroup){
                disableChildsOnTouch((ViewGroup) v);
            }else{
                v.setOnTouchListener(null);
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setOnFocusChangeListener((null));
                v.setOnHoverListener(null);
                v.setOnSystemUiVisibilityChangeListener(null);
                v.setClickable(false);
                v.setFocusable(false);
                v.setFocusableInTouchMode(false);
                v.setLongClickable(false);
                // View.setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT>=16) {
                    v.setBackground(null);
                }else{
                    //noinspection deprecation
                    v.setBackgroundDrawable(null);
                }
                v.setSelected(false);
                // Disabled leaves also drop their pressed and selected look, so the preview never
                // reacts visually to touches.
                v.setEnabled(false);
                v.setPressed(false);
            }
        }
    }

    private void disableListeners(View v){
        v.setOnClickListener(null);
        v.setOnTouchListener(null);
        v.setOnLongClickListener(null);
        v.setOnFocusChangeListener(null);
        v.setClickable(false);
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
        v.setLongClickable(false);
    }

    /**
     * Inputs are stripped first, then each preview's default_label TextView is recoloured: light
     * previews use the resource colour and dark previews use white. Each included layout must
     * contain a TextView with that id, or the cast or the call fails.
     */
    private void setIncludedLayouts() {
        disableChildsOnTouch(mIncludeLightSolid);
        disableChildsOnTouch(mIncludeLightSolidRounded);
        disableChildsOnTouch(mIncludeLightSolidSemiTransparent);
        disableChildsOnTouch(mIncludeLightSolidSemiTransparentRounded);
        disableChildsOnTouch(mIncludeDarkSolid);
        disableChildsOnTouch(mIncludeDarkSolidRounded);
        disableChildsOnTouch(mIncludeDarkSolidSemiTransparent);
        disableChildsOnTouch(mIncludeDarkSolidSemiTransparentRounded);
        ((TextView) mIncludeLightSolid.findViewById(R.id.default_label)).setTextColor(darkWidgetTitleColor);
        ((TextView) mIncludeLightSolidRounded.findViewById(R.id.default_label)).setTextColor(darkWidgetTitleColor);
        ((TextView) mIncludeLightSolidSemiTransparent.findViewById(R.id.default_label)).setTextColor(darkWidgetTitleColor);
        ((TextView) mIncludeLightSolidSemiTransparentRounded.findViewById(R.id.default_label)).setTextColor(darkWidgetTitleColor);
        ((TextView) mIncludeDarkSolid.findViewById(R.id.default_label)).setTextColor(Color.WHITE);
        ((TextView) mIncludeDarkSolidRounded.findViewById(R.id.default_label)).setTextColor(Color.WHITE);
        ((TextView) mIncludeDarkSolidSemiTransparent.findViewById(R.id.default_label)).setTextColor(Color.WHITE);
        ((TextView) mIncludeDarkSolidSemiTransparentRounded.findViewById(R.id.default_label)).setTextColor(Color.WHITE);
    }

    /**
     * Exactly one light preview and one dark preview are visible at a time. With neither box
     * checked the solid pair shows, rounded only shows the rounded pair, semitransparent only
     * shows the semitransparent pair, and both show the semitransparent rounded pair. This matches
     * the style number that createWidget stores.
     */
    private void setIncludedLayoutsVisibility() {
        if (!semitransparentStyleCheckbox.isChecked()) {
            if (!roundedCornersStyleCheckbox.isChecked()) {
                mIncludeLightSolid.setVisibility(View.VISIBLE);
                mIncludeLightSolidRounded.setVisibility(View.GONE);
                mIncludeLightSolidSemiTransparent.setVisibility(View.GONE);
                mIncludeLightSolidSemiTransparentRounded.setVisibility(View.GONE);
                mIncludeDarkSolid.setVisibility(View.VISIBLE);
                mIncludeDarkSolidRounded.setVisibility(View.GONE);
                mIncludeDarkSolidSemiTransparent.setVisibility(View.GONE);
                mIncludeDarkSolidSemiTransparentRounded.setVisibility(View.GONE);
            } else {
                mIncludeLightSolid.setVisibility(View.GONE);
                mIncludeLightSolidRounded.setVisibility(View.VISIBLE);
                mIncludeLightSolidSemiTransparent.setVisibility(View.GONE);
                mIncludeLightSolidSemiTransparentRounded.setVisibility(View.GONE);
                mIncludeDarkSolid.setVisibility(View.GONE);
                mIncludeDarkSolidRounded.setVisibility(View.VISIBLE);
                mIncludeDarkSolidSemiTransparent.setVisibility(View.GONE);
                mIncludeDarkSolidSemiTransparentRounded.setVisibility(View.GONE);
            }
        } else {
            if (!roundedCornersStyleCheckbox.isChecked()) {
                mIncludeLightSolid.setVisibility(View.GONE);
                mIncludeLightSolidRounded.setVisibility(View.GONE);
                mIncludeLightSolidSemiTransparent.setVisibility(View.VISIBLE);
                mIncludeLightSolidSemiTransparentRounded.setVisibility(View.GONE);
                mIncludeDarkSolid.setVisibility(View.GONE);
                mIncludeDarkSolidRounded.setVisibility(View.GONE);
                mIncludeDarkSolidSemiTransparent.setVisibility(View.VISIBLE);
                mIncludeDarkSolidSemiTransparentRounded.setVisibility(View.GONE);
            } else {
                mIncludeLightSolid.setVisibility(View.GONE);
                mIncludeLightSolidRounded.setVisibility(View.GONE);
                mIncludeLightSolidSemiTransparent.setVisibility(View.GONE);
                mIncludeLightSolidSemiTransparentRounded.setVisibility(View.VISIBLE);
                mIncludeDarkSolid.setVisibility(View.GONE);
                mIncludeDarkSolidRounded.setVisibility(View.GONE);
                mIncludeDarkSolidSemiTransparent.setVisibility(View.GONE);
                mIncludeDarkSolidSemiTransparentRounded.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Long presses use a short toast with the string resource as a visible description of the
     * button.
     */
    private void showContentDesriptionToast(int resId){
        Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }
}
