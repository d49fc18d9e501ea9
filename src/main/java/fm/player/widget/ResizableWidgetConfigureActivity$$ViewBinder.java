/*
 * Connects the widget configuration screen's views to the fields and handler methods of a
 * ResizableWidgetConfigureActivity. bind looks up each view by id in source, casts it into the
 * matching field of target, and attaches listeners that forward clicks, long clicks and checked
 * changes to target's methods. unbind sets every assigned field back to null. bind needs the
 * layout already inflated, because each lookup is a required one and fails when the id is absent;
 * the activity therefore calls it after setContentView.
 */
package fm.player.widget;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * T is bounded by the activity so the listeners can call its package-private handlers and the bind
 * step can write its package-private fields directly.
 */
public class ResizableWidgetConfigureActivity$$ViewBinder<T extends ResizableWidgetConfigureActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * The activity passes itself as both target and source, so every id is looked up in its own
     * content view.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted description names the field, and methods where present, that needed the view;
        // it ends up in the error raised when the id cannot be found.
        view = finder.findRequiredView(source, R.id.light_style_radio_button, "field 'lightStyleRadioButton'");
        target.lightStyleRadioButton = finder.castView(view, R.id.light_style_radio_button, "field 'lightStyleRadioButton'");
        view = finder.findRequiredView(source, R.id.dark_style_radio_button, "field 'darkStyleRadioButton'");
        target.darkStyleRadioButton = finder.castView(view, R.id.dark_style_radio_button, "field 'darkStyleRadioButton'");
        // One lookup serves the field and both listeners, so the field and the handlers always
        // refer to the same FrameLayout.
        view = finder.findRequiredView(source, R.id.light_widget_button, "field 'lightWidgetButton', method 'setLightStyleChecked', and method 'setLightStyleContentDescription'");
        target.lightWidgetButton = finder.castView(view, R.id.light_widget_button, "field 'lightWidgetButton'");
        // A debouncing listener ignores further clicks until the main thread re-enables clicking,
        // so a fast double tap calls setLightStyleChecked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.setLightStyleChecked();
            }
        });
        // The listener returns whatever the target returns; the target always returns true, which
        // consumes the long press so no click follows it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View p0) {
                return target.setLightStyleContentDescription();
            }
        });
        // The dark preview frame is wired the same way as the light one, with its own pair of
        // handlers.
        view = finder.findRequiredView(source, R.id.dark_widget_button, "field 'darkWidgetButton', method 'setDarkStyleChecked', and method 'setDarkStyleContentDescription'");
        target.darkWidgetButton = finder.castView(view, R.id.dark_widget_button, "field 'darkWidgetButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.setDarkStyleChecked();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View p0) {
                return target.setDarkStyleContentDescription();
            }
        });
        // This checkbox gets both a checked-change listener and a click listener. A tap that
        // toggles it therefore refreshes the previews twice, which gives the same result as once
        // because the refresh only reads the two checkbox states.
        view = finder.findRequiredView(source, R.id.style_semitransparent_checkbox, "field 'semitransparentStyleCheckbox', method 'showPreviewOpacityStyle', and method 'showPreviewSemitransparentStyle'");
        target.semitransparentStyleCheckbox = finder.castView(view, R.id.style_semitransparent_checkbox, "field 'semitransparentStyleCheckbox'");
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Both parameters are ignored; the handler reads the checkbox state itself.
            @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.showPreviewOpacityStyle();
            }
        });
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.showPreviewSemitransparentStyle();
            }
        });
        // The rounded-corners checkbox has only a checked-change listener, so its previews refresh
        // once per toggle.
        view = finder.findRequiredView(source, R.id.rounded_corners_style_checkbox, "field 'roundedCornersStyleCheckbox' and method 'showPreviewCornersStyle'");
        target.roundedCornersStyleCheckbox = finder.castView(view, R.id.rounded_corners_style_checkbox, "field 'roundedCornersStyleCheckbox'");
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.showPreviewCornersStyle();
            }
        });
        // The eight preview containers are only stored as fields; they get no listeners here, and
        // the activity later disables input inside them.
        view = finder.findRequiredView(source, R.id.include_light_solid, "field 'mIncludeLightSolid'");
        target.mIncludeLightSolid = finder.castView(view, R.id.include_light_solid, "field 'mIncludeLightSolid'");
        view = finder.findRequiredView(source, R.id.include_light_solid_rounded, "field 'mIncludeLightSolidRounded'");
        target.mIncludeLightSolidRounded = finder.castView(view, R.id.include_light_solid_rounded, "field 'mIncludeLightSolidRounded'");
        view = finder.findRequiredView(source, R.id.include_light_semi_transparent, "field 'mIncludeLightSolidSemiTransparent'");
        target.mIncludeLightSolidSemiTransparent = finder.castView(view, R.id.include_light_semi_transparent, "field 'mIncludeLightSolidSemiTransparent'");
        view = finder.findRequiredView(source, R.id.include_light_semi_transparent_rounded, "field 'mIncludeLightSolidSemiTransparentRounded'");
        target.mIncludeLightSolidSemiTransparentRounded = finder.castView(view, R.id.include_light_semi_transparent_rounded, "field 'mIncludeLightSolidSemiTransparentRounded'");
        view = finder.findRequiredView(source, R.id.include_dark_solid, "field 'mIncludeDarkSolid'");
        target.mIncludeDarkSolid = finder.castView(view, R.id.include_dark_solid, "field 'mIncludeDarkSolid'");
        view = finder.findRequiredView(source, R.id.include_dark_solid_rounded, "field 'mIncludeDarkSolidRounded'");
        target.mIncludeDarkSolidRounded = finder.castView(view, R.id.include_dark_solid_rounded, "field 'mIncludeDarkSolidRounded'");
        view = finder.findRequiredView(source, R.id.include_dark_semi_transparent, "field 'mIncludeDarkSolidSemiTransparent'");
        target.mIncludeDarkSolidSemiTransparent = finder.castView(view, R.id.include_dark_semi_transparent, "field 'mIncludeDarkSolidSemiTransparent'");
        view = finder.findRequiredView(source, R.id.include_dark_semi_transparent_rounded, "field 'mIncludeDarkSolidSemiTransparentRounded'");
        target.mIncludeDarkSolidSemiTransparentRounded = finder.castView(view, R.id.include_dark_semi_transparent_rounded, "field 'mIncludeDarkSolidSemiTransparentRounded'");
        // The create button gets no field, only its two listeners, which is why unbind has nothing
        // to clear for it.
        view = finder.findRequiredView(source, R.id.create_widget_button, "method 'createWidget' and method 'createWidgetContentDescription'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.createWidget();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View p0) {
                return target.createWidgetContentDescription();
            }
        });
    }

    /**
     * unbind only nulls the fourteen view fields; the listeners set in bind stay attached to the
     * views.
     */
    @Override public void unbind(T target) {
        target.lightStyleRadioButton = null;
        target.darkStyleRadioButton = null;
        target.lightWidgetButton = null;
        target.darkWidgetButton = null;
        target.semitransparentStyleCheckbox = null;
        target.roundedCornersStyleCheckbox = null;
        target.mIncludeLightSolid = null;
        target.mIncludeLightSolidRounded = null;
        target.mIncludeLightSolidSemiTransparent = null;
        target.mIncludeLightSolidSemiTransparentRounded = null;
        target.mIncludeDarkSolid = null;
        target.mIncludeDarkSolidRounded = null;
        target.mIncludeDarkSolidSemiTransparent = null;
        target.mIncludeDarkSolidSemiTransparentRounded = null;
    }
}
