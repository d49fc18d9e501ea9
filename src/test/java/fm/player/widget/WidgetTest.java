/*
 * Exercises the home-screen widget through Robolectric's AppWidgetManager shadow, whose getViewFor
 * gives the view built from the widget's latest RemoteViews. One test places a widget, runs the
 * configuration activity with the dark and rounded-corner choices, and checks the activity result,
 * the stored style and the redrawn background. Another checks that the activity cancels and
 * finishes when it has no widget id. The last sends options-changed broadcasts with growing
 * minimum widths and checks which controls show at each width.
 */
package fm.player.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget is placed, configured on its configuration screen, and laid out for
 * the size that the launcher gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Context mContext;
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        mWidgets = shadowOf(AppWidgetManager.getInstance(mContext));
    }

    @Test
    public void configuredWidgetTakesTheChosenStyle() {
        // Makes the shadow build a fresh view on each update instead of reapplying the new
        // RemoteViews to the old view, so the switch from the light layout to a dark one shows in
        // getViewFor.
        mWidgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Starting from the light solid layout means the dark background checked at the end can
        // only come from the update made by the configuration.
        int id = mWidgets.createWidget(WidgetProvider.class, R.layout.resizable_widget_layout_light_solid);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(mContext, ResizableWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its buttons can be clicked.
        Activity activity = Robolectric.buildActivity(ResizableWidgetConfigureActivity.class, configure).setup().get();

        activity.findViewById(R.id.dark_widget_button).performClick();
        // Lets any work posted by the click run before the checkbox changes.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) activity.findViewById(R.id.rounded_corners_style_checkbox)).setChecked(true);
        activity.findViewById(R.id.create_widget_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A configuration activity must return RESULT_OK together with the same widget id, or the
        // launcher drops the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(6, PrefUtils.getWidgetStyle(mContext));
        // the placed widget now shows the dark solid layout
        View widget = mWidgets.getViewFor(id);
        // An opaque grey with 0x30 (48) in each channel; the cast holds only if the new layout's
        // background is a plain colour.
        assertEquals(0xff303030, ((ColorDrawable) widget.getBackground()).getColor());
    }

    @Test
    public void configurationWithoutAWidgetIdCancels() {
        // Built with no intent, so no EXTRA_APPWIDGET_ID reaches the activity and it cancels
        // during setup().
        Activity activity = Robolectric.buildActivity(ResizableWidgetConfigureActivity.class).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void widgetShowsMoreControlsAsItGetsWider() {
        int id = mWidgets.createWidget(WidgetProvider.class, R.layout.resizable_widget_layout_dark_semi_transparent);
        // Widths are in dp, as OPTION_APPWIDGET_MIN_WIDTH gives them: next and the title appear at
        // 200, rewind at 250 and previous at 300, and at 100 the title stays INVISIBLE, keeping
        // its space, while the buttons are GONE.
        int[][] widthsAndVisibility = {
                // min width, previous, rewind, next, title
                {100, View.GONE, View.GONE, View.GONE, View.INVISIBLE},
                {200, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE},
                {250, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE},
                {300, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE},
        };
        for (int[] row : widthsAndVisibility) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, row[0]);
            Intent changed = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options);
            // AppWidgetProvider.onReceive passes this broadcast, with its id and options extras,
            // on to onAppWidgetOptionsChanged, which redraws the widget for the new width.
            new WidgetProvider().onReceive(mContext, changed);
            View widget = mWidgets.getViewFor(id);
            // Each message names the width, so a failure shows which row broke.
            assertEquals("previous at " + row[0], row[1], widget.findViewById(R.id.previous).getVisibility());
            assertEquals("rewind at " + row[0], row[2], widget.findViewById(R.id.rewind).getVisibility());
            assertEquals("next at " + row[0], row[3], widget.findViewById(R.id.next).getVisibility());
            assertEquals("title at " + row[0], row[4], widget.findViewById(R.id.textViewEpisodeTitle).getVisibility());
        }
    }
}
