/*
 * Opens the playback settings screen, taps the continuous-play row and works the dialog fragment
 * it shows, checking the stored jump value before and after. Settings is reset around the test so
 * that the seeded value and the read-back both come from storage, not from an instance another
 * test cached.
 */
package fm.player.ui.settings.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.RadioButton;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.settings.Settings;
import fm.player.ui.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playback screen's "when can continuous play jump" dialog (bound by its ViewBinder)
 * shows the stored choice and stores the one that the user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class WhenCanContinuousPlayDialogTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        Settings.reset();
    }

    @After
    public void tearDown() {
        Settings.reset();
    }

    @Test
    public void dialogShowsTheStoredChoiceAndStoresTheTappedOne() {
        // Value 0 is expected to select the "never" radio button.
        Settings.getInstance(mContext).setContinuousPlayJump(0);
        PlaybackSettingsActivity playback = Robolectric.buildActivity(PlaybackSettingsActivity.class).setup().get();
        playback.findViewById(R.id.when_continuous_play_row).performClick();
        // Draining the looper lets the dialog fragment commit so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) playback.getSupportFragmentManager()
                .findFragmentByTag("WhenCanContinuousPlayDialogFragment");
        assertTrue(((RadioButton) dialog.getDialog().findViewById(R.id.never)).isChecked());

        // Tapping this label is expected to store 2 and dismiss the dialog, which removes its
        // fragment from the manager.
        Screen.click(dialog.getDialog().getWindow().getDecorView(), "On Wi-Fi or mobile data");

        assertEquals(2, Settings.getInstance(mContext).getContinuousPlayJump());
        assertNull(playback.getSupportFragmentManager().findFragmentByTag("WhenCanContinuousPlayDialogFragment"));
    }
}
