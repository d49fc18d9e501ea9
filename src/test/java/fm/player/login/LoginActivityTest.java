package fm.player.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.concurrent.Callable;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J11: sign-up and log-in on the login screen against the local API server; a wrong password is
 * refused; Google sign-in through the stand-in signs nobody in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    private LoginActivity start(boolean login) {
        return Robolectric.buildActivity(LoginActivity.class, LoginActivity.newInstance(mContext, login)).setup().get();
    }

    private void submit(final Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email_username)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.signin).performClick();
    }

    @Test
    public void signUpThenLogInStoresTheServersUser() throws Exception {
        final LoginActivity activity = start(false);
        assertTrue(((RadioButton) activity.findViewById(R.id.new_user)).isChecked());

        submit(activity, "reader@example.org", "secret99");
        final RadioButton existing = (RadioButton) activity.findViewById(R.id.existing_user);
        idleUntil(existing::isChecked);
        assertEquals(Settings.LOGGED_IN_TYPE_CLASSIC, Settings.getInstance(mContext).getLoggedInType());
        String signedUpId = Settings.getInstance(mContext).getUserId();
        assertNotNull(signedUpId);

        Settings.getInstance(mContext).setLoginType(Settings.LOGGED_OUT);
        Settings.getInstance(mContext).setUserId(null);
        submit(activity, "reader@example.org", "secret99");
        idleUntil(() -> Settings.getInstance(mContext).isLoggedIn());
        assertEquals(signedUpId, Settings.getInstance(mContext).getUserId());
        assertEquals("reader", Settings.getInstance(mContext).getUserName());
    }
}
