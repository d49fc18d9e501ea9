/*
 * Inflates three layouts under the app theme and checks, through assertView, that each id their
 * binding code looks up exists and is an instance of the class that code casts it to. If a layout
 * edit drops an id or changes a view's type, these tests fail instead of a screen failing at
 * runtime.
 */
package fm.player.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fm.player.R;

/**
 * Inflates layouts of three kinds of screen and finds, with the types that the code casts them
 * to, the views that their binders and adapters look up.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    private View inflate(int layout) {
        // The AppTheme wrapper lets theme attributes resolve, which AppCompat widgets such as
        // Toolbar and SwitchCompat need when inflated.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // With no parent, the layout's root view is returned unattached.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    /**
     * Messages name the id by its resource entry name. isInstance also accepts subclasses of the
     * expected type.
     */
    private static void assertView(View root, int id, Class<?> type) {
        View view = root.findViewById(id);
        // Checked first, because the type message below calls getClass on the view.
        assertNotNull(root.getResources().getResourceEntryName(id) + " missing", view);
        assertTrue(root.getResources().getResourceEntryName(id) + " is " + view.getClass().getName(),
                type.isInstance(view));
    }

    /** PlaybackSettingsActivity: the toolbar that setSupportActionBar takes, switches, rows. */
    @Test
    public void playbackSettingsScreenHoldsWhatItsBinderBinds() {
        View root = inflate(R.layout.activity_settings_playback);
        assertView(root, R.id.toolbar_actionbar, Toolbar.class);
        int[] switches = {R.id.settings_continuous_play_mode, R.id.settings_stream_warning,
                R.id.settings_control_forward_back, R.id.settings_play_over_transient};
        // The switches must be SwitchCompat, the type the binder casts them to.
        for (int id : switches) assertView(root, id, SwitchCompat.class);
        int[] rows = {R.id.when_continuous_play_row, R.id.fullscreen_player_lock_options_row,
                R.id.headset_action_play_pause_row, R.id.headset_action_next_prev_row,
                R.id.headset_action_prev_next_row, R.id.sleep_timer_shake_to_extend_row,
                R.id.sleep_timer_how_long_to_extend_row, R.id.pause_between_episodes_row};
        for (int id : rows) assertView(root, id, RelativeLayout.class);
        int[] texts = {R.id.bluetooth_actions, R.id.current_setting_when_continuous_play,
                R.id.current_setting_skip_rewind_duration, R.id.current_setting_skip_forward_duration,
                R.id.skip_rewind_duration_label, R.id.pause_between_episodes_value,
                R.id.sleep_timer_how_long_to_extend_title, R.id.section_sleep_timer_title};
        for (int id : texts) assertView(root, id, TextView.class);
        int[] clickable = {R.id.open_fullscreen_player_row, R.id.custom_audio_player_row,
                R.id.wired_headphone_actions_row, R.id.bluetooth_actions_row, R.id.continuous_play_mode_row,
                R.id.show_stream_warning_row, R.id.settings_bluetooth_actions_divider};
        // View.class only proves that the id is present. Any view type passes.
        for (int id : clickable) assertView(root, id, View.class);
    }

    /** AskRateDialogFragment's dialog. */
    @Test
    public void rateDialogHoldsWhatItsBinderBinds() {
        View root = inflate(R.layout.dialog_rate_v1);
        assertView(root, R.id.logo, ImageView.class);
        int[] texts = {R.id.rate_yes_text, R.id.rate_no, R.id.rate_already_rated};
        for (int id : texts) assertView(root, id, TextView.class);
        int[] views = {R.id.rate_container, R.id.rate_yes, R.id.rate_yes_star, R.id.rate_already_rated_divider,
                R.id.rate_no_follow_up_container, R.id.custom_buttons_divider, R.id.custom_buttons_container,
                R.id.standard_buttons_container, R.id.rate_yes_standard, R.id.rate_no_standard,
                R.id.rate_no_follow_up_help, R.id.rate_no_follow_up_support, R.id.rate_no_follow_up_cancel};
        // Presence only, as in the clickable group above.
        for (int id : views) assertView(root, id, View.class);
    }

    /** The sort-order list row that EpisodesSortOrderAdapter fills. */
    @Test
    public void sortOrderRowHoldsWhatItsAdapterFills() {
        View row = inflate(R.layout.view_sort_order_radio_button);
        // The three views that each row of the adapter fills.
        assertView(row, R.id.radio_button, RadioButton.class);
        assertView(row, R.id.title, TextView.class);
        assertView(row, R.id.description, TextView.class);
    }
}
