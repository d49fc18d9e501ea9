/*
 * Drives LoginActivity against the local API server from TestEnv by filling the email and password
 * fields and pressing sign-in. Messages is registered on the default EventBus in setUp and
 * unregistered in tearDown; it collects ShowSnackBar texts so a refusal can be checked against its
 * string resource. Between steps the tests reset the Settings singleton by hand to a logged-out
 * state, so the next result is visible. idleUntil idles the main looper before each check and
 * times out after 10 s.
 */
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

/**
 * Sign-up and log-in on the login screen against the local API server; a wrong password is
 * refused; Google sign-in through the stand-in signs nobody in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Context mContext;
    private final Messages mMessages = new Messages();

    /** What the app shows the user: a snackbar while a screen is up, else a toast. */
    public static class Messages {
        /**
         * A CopyOnWriteArrayList lets the test thread poll contains while events are added from
         * whichever thread posts them.
         */
        final java.util.List<String> texts = new java.util.concurrent.CopyOnWriteArrayList<>();

        /**
         * EventBus finds this handler by its onEvent name and event type, so renaming it would
         * stop texts from arriving.
         */
        public void onEvent(fm.player.eventsbus.Events.ShowSnackBar event) {
            texts.add(event.text);
        }
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        de.greenrobot.event.EventBus.getDefault().register(mMessages);
    }

    @org.junit.After
    public void tearDown() {
        de.greenrobot.event.EventBus.getDefault().unregister(mMessages);
    }

    /**
     * Unlike the wait in the intro test, this one idles before testing the condition, so work
     * already posted is run before the first check.
     */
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
        // newInstance with false opens the sign-up form, whose new-user button the first test
        // finds checked; true opens the log-in form.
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

        submit(activity, "login.signup@example.org", "secret99");
        final RadioButton existing = (RadioButton) activity.findViewById(R.id.existing_user);
        // A successful sign-up switches the form to the existing-user button, and that switch is
        // the signal that sign-up finished.
        idleUntil(existing::isChecked);
        assertEquals(Settings.LOGGED_IN_TYPE_CLASSIC, Settings.getInstance(mContext).getLoggedInType());
        String signedUpId = Settings.getInstance(mContext).getUserId();
        assertNotNull(signedUpId);

        // Clearing login type and user id by hand makes the app look logged out, so the second
        // submit must log in for isLoggedIn to turn true.
        Settings.getInstance(mContext).setLoginType(Settings.LOGGED_OUT);
        Settings.getInstance(mContext).setUserId(null);
        // The form is now in existing-user mode, so the same credentials log in to the account
        // just made.
        submit(activity, "login.signup@example.org", "secret99");
        idleUntil(() -> Settings.getInstance(mContext).isLoggedIn());
        // The stored id and user name come from the log-in answer and must match the signed-up
        // account.
        assertEquals(signedUpId, Settings.getInstance(mContext).getUserId());
        assertEquals("loginsignup", Settings.getInstance(mContext).getUserName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = start(false);
        submit(activity, "login.refused@example.org", "rightone");
        // The account is first created and logged in, then logged out, so the later refusal can
        // only come from the wrong password.
        idleUntil(() -> Settings.getInstance(mContext).isLoggedIn());
        Settings.getInstance(mContext).setLoginType(Settings.LOGGED_OUT);
        Settings.getInstance(mContext).setUserId(null);

        activity = start(true);
        submit(activity, "login.refused@example.org", "wrongone");
        final String refusal = mContext.getString(R.string.error_invalid_user_or_password);
        idleUntil(() -> mMessages.texts.contains(refusal));
        // A refused log-in leaves the user logged out and keeps the screen open for another try.
        assertFalse(Settings.getInstance(mContext).isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void googleSignInThroughTheStandInSignsNobodyIn() throws Exception {
        LoginActivity activity = start(true);
        activity.findViewById(R.id.sign_in_google).performClick();
        // The Google button starts an activity for a result with the a_2 sign-in action, which the
        // shadow records.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.google.android.gms.auth.api.a_2.ACTION_SIGN_IN, signIn.getAction());

        // the sign-in screen hands back an account; the server takes no Google token
        Intent data = new Intent().putExtra(com.google.android.gms.auth.api.a_2.EXTRA_ACCOUNT_TOKEN, "token-1");
        // Delivers RESULT_OK with a token extra, as if the sign-in screen had picked an account.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, data);
        final String failed = mContext.getString(R.string.error_login_failed);
        idleUntil(() -> mMessages.texts.contains(failed));
        assertFalse(Settings.getInstance(mContext).isLoggedIn());
        // A failed Google sign-in leaves the login type at LOGGED_OUT, not just unset.
        assertEquals(Settings.LOGGED_OUT, Settings.getInstance(mContext).getLoggedInType());
    }
}
