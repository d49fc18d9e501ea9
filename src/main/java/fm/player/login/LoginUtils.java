/*
 * Runs the app's account flows: email/password login, Google login by account name or by a token
 * obtained elsewhere, and email signup. Each public entry point builds an inner ParallelAsyncTask.
 * The task shows a progress dialog on the UI thread and calls PlayerFmApiImpl in the background.
 * On success it stores the returned user name, session and user id in Settings, saves them and
 * starts a full sync through ServiceHelper. Both task types write the outer mAuthenticatingDialog,
 * which is why they are inner classes. On success that dialog stays up with a syncing message; on
 * failure it is dismissed and the caller hears through LoginInterface or SignupInterface.
 */
package fm.player.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.a_2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.c;

import fm.player.App;
import fm.player.R;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.DataUtils;
import fm.player.data.io.models.LoginResult;
import fm.player.data.io.models.SignupResult;
import fm.player.data.settings.Settings;
import fm.player.ui.BaseActivity;
import fm.player.ui.utils.DialogUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LoginUtils {

    private static final String TAG = LoginUtils.class.getSimpleName();

    /**
     * Assigned in each task's onPreExecute and read by dismissDialog, onPostExecute and
     * getAuthenticatingDialog. Only one reference is held per LoginUtils instance, so a second
     * task started from the same instance replaces the first one's dialog.
     */
    private MaterialDialog mAuthenticatingDialog;

    /**
     * Values for LoginTask.mType that choose which API call doInBackground makes. On success they
     * also decide the stored login type: 1 for classic, 2 for both Google variants.
     */
    private static final int CLASSIC_LOGIN = 0;
    private static final int GOOGLE_PLUS_LOGIN = 1;
    private static final int GOOGLE_PLUS_LOGIN_WEBVIEW = 2;

    public LoginUtils() {
    }

    /**
     * Returns true only for SUCCESS. SERVICE_MISSING returns false with no UI. Any other code that
     * the library reports as user-recoverable first shows the library's error dialog with request
     * code 0, whose cancel listener does nothing; other codes return false silently.
     */
    public static boolean checkGooglePlaySevices(Activity activity) {
        final int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        switch (googlePlayServicesCheck) {
            case ConnectionResult.SUCCESS:
                return true;
            case ConnectionResult.SERVICE_MISSING:
                break;
            default:
                if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesCheck)) {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesCheck,
                            activity, 0);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    dialog.show();
                }
        }
        return false;
    }

    /**
     * Same check as above without any dialog: true only when the result is SUCCESS.
     */
    public static boolean checkGooglePlaySevicesAvailable(Activity activity) {
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        switch (result) {
            case ConnectionResult.SUCCESS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Exact inverse of checkGooglePlaySevicesAvailable: every result other than SUCCESS, including
     * recoverable ones, counts as missing.
     */
    public static boolean checkGooglePlaySevicesMissing(Activity activity) {
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        switch (result) {
            case ConnectionResult.SUCCESS:
                return false;
            default:
                return true;
        }
    }

    /**
     * Wipes the local database and preferences only when not a tourist, a previous user id is
     * stored, and it differs from the new one. Example: stored "A", logging in as "B" wipes;
     * stored "B" or stored null keeps the data. The stored previous id is cleared in every case.
     * currentUserId must not be null because equals is called on it.
     */
    private void clearPreviousData(Context context, String currentUserId) {

        String savedLoginUserId = PrefUtils.getPreviousUserId(context);

        if (!Settings.getInstance(context).isLoggedInAsTourist() && !currentUserId.equals(savedLoginUserId)) {
            if (savedLoginUserId != null) {
                DataUtils.clearDatabaseAndPreferences(context);
            }
        }

        PrefUtils.setPreviousUserId(context, null);
    }

    /**
     * Acts only when a dialog exists and is showing. It unlocks orientation first, which undoes
     * SignupTask's lock, then dismisses and swallows any exception, such as one thrown when the
     * window is already gone.
     */
    private void dismissDialog(Activity activity) {
        if (mAuthenticatingDialog != null && mAuthenticatingDialog.isShowing()) {
            DeviceAndNetworkUtils.unlockOrientation(activity);
            try {
                mAuthenticatingDialog.dismiss();
            } catch (Exception ex) {
                // Ignore
            }
        }
    }


    /**
     * Builds the scope string as "oauth2: " followed by the two scope URLs joined with one space,
     * and returns what a_2.a returns for the account. On a UserRecoverableAuthException with a
     * live parent activity, it starts the exception's intent with request code 10. Every caught
     * exception is logged and yields null, which LoginTask still passes on to googleLogin.
     */
    private String getGooglePlusAuthToken(Context context, Activity parentActivity, String accountName) {
        try {
            String scopes = "oauth2: " + TextUtils.join(" ", new String[]{"https://www.googleapis.com/auth/plus.login",
                    "https://www.googleapis.com/auth/plus.profile.emails.read"});

            String token = a_2.a(context, accountName, scopes);
            return token;

        } catch (UserRecoverableAuthException userAuthEx) {
            if (parentActivity != null) {
                Intent intent = userAuthEx.a == null ? null : new Intent(userAuthEx.a);
                parentActivity.startActivityForResult(intent, 10);
            }
            Alog.e(TAG, "UserRecoverableAuthException accountname: " + accountName, userAuthEx);
        } catch (GoogleAuthException fatalAuthEx) {
            Alog.e(TAG, "GoogleAuthException accountname: " + accountName, fatalAuthEx);
        } catch (IOException ioEx) {
            Alog.e(TAG, "IOException accountname: " + accountName, ioEx);
        }

        return null;
    }

    /**
     * Does nothing for a null client, and otherwise makes the call only when i() on the client
     * returns true. LoginTask uses it when the user declines switching accounts.
     */
    public static void googlePlusLogout(c mGoogleApiClient) {
        if (mGoogleApiClient != null && mGoogleApiClient.i()) {
            com.google.android.gms.auth.api.a_2.k.c(mGoogleApiClient);
        }
    }


    /**
     * Returns the stored login flag. When the user is logged out and the context is an
     * AppCompatActivity, it also shows LoginRequiredDialogFragment with the given reason and
     * channel name. Any other context just gets false with no prompt.
     */
    public static boolean isLoggedIn(Context context, int loginReason, String channelName) {
        boolean isLoggedIn = Settings.getInstance(context).isLoggedIn();
        if (!isLoggedIn && context instanceof AppCompatActivity) {
            LoginRequiredDialogFragment.newInstance(loginReason, channelName).show(
                    ((AppCompatActivity) context).getSupportFragmentManager(), "LoginRequiredDialogFragment");
        }
        return isLoggedIn;
    }


    /**
     * The params depend on mType: email and password for classic, an account name for Google, an
     * access token for webview. A null first param makes doInBackground return null, which
     * onPostExecute treats as a failure. Instances come only from the outer entry points, since
     * the constructor is private.
     */
    public class LoginTask extends ParallelAsyncTask<Object, Void, LoginResult> {

        private Context mContext;
        private PlayerFmApiImpl mApi;
        /**
         * Held weakly so the running task does not keep the activity alive; get() may return null.
         * Background work uses the application context in mContext instead.
         */
        private WeakReference<Activity> mActivity;

        private int mType; // Classic, G+, G+ webview
        private LoginInterface mLoginCaller;
        /**
         * Set by LoginAnotherAccountWarningDialog through setLoginConfirmed and setLoginCanceled,
         * and polled by doInBackground while it waits on that dialog.
         */
        private boolean mLoginConfirmed;
        private boolean mLoginCanceled;

        private LoginTask(Activity activity, int type, LoginInterface loginCallback) {
            mActivity = new WeakReference<>(activity);
            mContext = activity.getApplicationContext();
            mType = type;
            mLoginCaller = loginCallback;
        }


        @Override
        protected LoginResult doInBackground(Object... params) {

            LoginResult result = null;

            if (params[0] != null) {

                boolean isLoggedInAsTourist = Settings.getInstance(mContext).isLoggedInAsTourist();
                mApi = new PlayerFmApiImpl(mContext);

                String googleToken;

                switch (mType) {
                    case CLASSIC_LOGIN:
                        String email = (String) params[0];
                        String password = (String) params[1];
                        result = mApi.classicLogin(email, password, isLoggedInAsTourist);
                        break;

                    case GOOGLE_PLUS_LOGIN:

                        googleToken = getGooglePlusAuthToken(mContext, mActivity.get(), (String) params[0]);
                        result = mApi.googleLogin(googleToken, isLoggedInAsTourist);
                        break;

                    case GOOGLE_PLUS_LOGIN_WEBVIEW:

                        googleToken = (String) params[0];
                        // A null or empty token leaves result null, so the task ends on the
                        // failure path with no API call.
                        if (!TextUtils.isEmpty(googleToken)) {
                            result = mApi.googleLogin(googleToken, isLoggedInAsTourist);
                        }

                        break;
                }


                // Settings are written only for a successful login; a failed LoginResult is
                // returned untouched so onPostExecute can show its error.
                if (result != null && result.isLoginSuccess()) {

                    // Login returned different user ID then cached userId, this means that user logged into his account
                    if (Settings.getInstance(mContext).isLoggedInAsTourist() &&
                            !result.isNewUser() &&
                            !result.getUserId().equals(Settings.getInstance(mContext).getUserId())) {

                        // The tourist branch shows a warning when the server reports an existing
                        // account whose id differs from the stored tourist id. The cast requires
                        // the activity to be a BaseActivity. If the activity has been collected,
                        // the warning is skipped and login continues.
                        final BaseActivity activity = (BaseActivity) mActivity.get();

                        if (activity != null) {

                            LoginAnotherAccountWarningDialog loginAnotherAccountWarningDialog = new LoginAnotherAccountWarningDialog();
                            loginAnotherAccountWarningDialog.show(activity.getSupportFragmentManager(),
                                    "LoginAnotherAccountWarningDialog");
                            loginAnotherAccountWarningDialog.setLoginTask(LoginTask.this);

                            // Blocks this background thread, checking every 100 ms, until the
                            // dialog confirms or cancels. An interrupt is printed and the loop
                            // simply continues.
                            while (!mLoginConfirmed) {
                                if (mLoginCanceled) {
                                    break;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Reached only on cancel. Account-name Google login also signs the
                            // Google client out. Returning null sends onPostExecute down the
                            // failure path, which dismisses the dialog and calls onLoginFailed.
                            if (!mLoginConfirmed) {
                                // Log out of Google
                                if (mType == GOOGLE_PLUS_LOGIN) {
                                    App app = activity.getApp();
                                    if (app != null) {
                                        googlePlusLogout(app.getGoogleApiClient());
                                    }
                                }
                                return null;
                            }

                        }

                    }


                    // Must run before setUserId below, because it compares the new id against the
                    // stored previous user id.
                    clearPreviousData(mContext, result.getUserId());

                    // Set user data in Settings
                    if (mType == CLASSIC_LOGIN) {
                        Settings.getInstance(mContext).setLoginType(1);
                    } else if (mType == GOOGLE_PLUS_LOGIN || mType == GOOGLE_PLUS_LOGIN_WEBVIEW) {
                        Settings.getInstance(mContext).setLoginType(2);
                    }
                    Settings.getInstance(mContext).setUserName(result.getUserName());
                    // The session value and its expiry are stored together. save persists all the
                    // setters above in one step.
                    Settings.getInstance(mContext).setLoggedInSessionValue(result.getSessionValue(), result.getSessionValueExpire());
                    Settings.getInstance(mContext).setUserId(result.getUserId());
                    Settings.getInstance(mContext).save();

                    // The sync runs only after a successful login. The progress dialog is left
                    // open and relabelled in onPostExecute rather than dismissed.
                    ServiceHelper.getInstance(mContext).synchronizeApp(true);
                    PrefUtils.setShowSubscriptionsDownloadInfoCard(mContext, true);

                }

                return result;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground and assigns the shared outer dialog that
            // onPostExecute later updates or dismisses.
            mAuthenticatingDialog = DialogUtils.showIndeterminateProgressDialog(mActivity.get(), mContext.getResources().getString(R.string.settings_authenticating));
        }


        @Override
        protected void onPostExecute(LoginResult result) {
            // On success the dialog is kept and only its message changes via a(). On failure the
            // server's error reason is preferred as the toast. Without one, classic login shows an
            // invalid-credentials toast and account-name Google login a generic one; the webview
            // type gets no toast. A null result calls onLoginFailed and dismisses the dialog with
            // no toast.
            if (result != null) {
                if (result.isLoginSuccess()) {
                    // Update message of dialog to "Synchronizing" if login was SUCCESS
                    mAuthenticatingDialog.a(mContext.getResources().getString(R.string.syncing_login));
                } else {
                    if (mLoginCaller != null) {
                        mLoginCaller.onLoginFailed();
                    }
                    dismissDialog(mActivity.get());

                    if (!TextUtils.isEmpty(result.getErrorReason())) {
                        App.getApp().showToast(result.getErrorReason());
                    } else {
                        switch (mType) {
                            case CLASSIC_LOGIN:
                                App.getApp().showToast(mContext.getResources().getString(R.string.error_invalid_user_or_password));
                                break;

                            case GOOGLE_PLUS_LOGIN:
                                App.getApp().showToast(mContext.getResources().getString(R.string.error_login_failed));
                                break;
                        }
                    }
                }
            } else {
                if (mLoginCaller != null) {
                    mLoginCaller.onLoginFailed();
                }
                dismissDialog(mActivity.get());
            }
        }

        /**
         * Ends the polling loop in doInBackground so the login continues to store settings.
         */
        public void setLoginConfirmed() {
            this.mLoginConfirmed = true;
        }

        /**
         * Ends the polling loop so doInBackground returns null.
         */
        public void setLoginCanceled() {
            this.mLoginCanceled = true;
        }
    }

    public interface LoginInterface {
        void onLoginFailed();
    }


    /**
     * Creates an account and, on success, stores login type 1, session, user id and prime channel
     * id, then syncs. Unlike LoginTask it does not call clearPreviousData. onPreExecute locks
     * orientation, and dismissDialog unlocks it.
     */
    private class SignupTask extends ParallelAsyncTask<Void, Void, SignupResult> {

        private Context mContext;
        private String mEmail;
        private String mPassword;
        private WeakReference<Activity> mActivity;
        private PlayerFmApiImpl mApi;
        private SignupInterface mSignupListener;


        private SignupTask(Activity activity, String email, String password, SignupInterface signupListener) {
            mActivity = new WeakReference<>(activity);
            mContext = activity.getApplicationContext();
            mEmail = email;
            mPassword = password;
            mSignupListener = signupListener;
            mApi = new PlayerFmApiImpl(activity);
        }


        @Override
        protected SignupResult doInBackground(Void... params) {

            // A failed result is returned at once without touching Settings. A null result skips
            // both checks and is returned as null.
            SignupResult result = mApi.signup(mEmail, mPassword, Settings.getInstance(mContext).isLoggedInAsTourist());
            if (result != null) {
                if (!result.isSuccess()) {
                    return result;
                }
            }

            if (result != null && result.isSuccess()) {

                Settings.getInstance(mContext).setLoginType(1);
                Settings.getInstance(mContext).setUserName(result.getUserName());
                Settings.getInstance(mContext).setLoggedInSessionValue(result.getSessionValue(), result.getSessionValueExpire());
                Settings.getInstance(mContext).setUserId(result.getUserId());
                Settings.getInstance(mContext).setUserPrimeChannelId(result.getPrimeChannelID());
                Settings.getInstance(mContext).save();

                Alog.addLogMessage(TAG, "signup sync source");
                ServiceHelper.getInstance(mContext).synchronizeApp(true);
            }

            return result;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            DeviceAndNetworkUtils.lockOrientation(mActivity.get());

            mAuthenticatingDialog = DialogUtils.showIndeterminateProgressDialog(mActivity.get(), mContext.getResources().getString(R.string.onboard_classic_creating_account));
        }

        /**
         * On success it calls onAccountCreated and keeps the dialog up, relabelled for syncing. On
         * failure a response string containing "email" calls onEmailTaken; any other failure shows
         * a generic toast. Every non-success path, null included, ends in dismissDialog.
         */
        @Override
        protected void onPostExecute(SignupResult result) {
            if (result != null) {
                if (result.isSuccess()) {
                    mSignupListener.onAccountCreated();
                    // Update message of dialog to "Synchronizing" if login was SUCCESS
                    mAuthenticatingDialog.a(mContext.getResources().getString(R.string.syncing_login));
                    return;
                } else {
                    if (result.getResponseString() != null && result.getResponseString().contains("email")) {
                        mSignupListener.onEmailTaken();
                    } else if (!result.isSuccess()) {
                        App.getApp().showToast(mContext.getResources().getString(R.string.signup_error));
                    }
                }
            }

            dismissDialog(mActivity.get());
        }
    }


    /**
     * Passes no callback, so a failed classic login only dismisses the dialog and shows a toast.
     */
    public void classicLogin(Activity activity, String email, String password) {
        LoginTask loginTask = new LoginTask(activity, CLASSIC_LOGIN, null);
        loginTask.execute(email, password);
    }

    /**
     * accountName goes to getGooglePlusAuthToken on the background thread. loginCallback may be
     * null.
     */
    public void googlePlusLogin(Activity activity, String accountName, LoginInterface loginCallback) {
        LoginTask loginTask = new LoginTask(activity, GOOGLE_PLUS_LOGIN, loginCallback);
        loginTask.execute(accountName);
    }

    /**
     * accessToken is sent straight to googleLogin; a null or empty token fails without a network
     * call.
     */
    public void googlePlusLoginWebview(Activity activity, String accessToken, LoginInterface loginCallback) {
        LoginTask loginTask = new LoginTask(activity, GOOGLE_PLUS_LOGIN_WEBVIEW, loginCallback);
        loginTask.execute(accessToken);
    }

    /**
     * signupCallback must not be null, because SignupTask calls it without a null check.
     */
    public void signup(Activity activity, String email, String password, SignupInterface signupCallback) {
        SignupTask signupTask = new SignupTask(activity, email, password, signupCallback);
        signupTask.execute();
    }

    public interface SignupInterface {

        void onAccountCreated();

        void onEmailTaken();
    }


    /**
     * Returns the dialog of the most recently started task, or null before any task has run.
     */
    public Dialog getAuthenticatingDialog() {
        return mAuthenticatingDialog;
    }
}
