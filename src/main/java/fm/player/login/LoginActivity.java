/*
 * Runs the sign-in screen: login by email or username with a password, email sign-up, and Google
 * sign-in through either the inherited signIn or a browser authorization-code flow. onCreate binds
 * the views, chooses the Google route and calls afterViews, which wires the form; a pair of radio
 * buttons switches it between sign-up and login. The browser flow starts in requestAuthorization
 * and returns as an intent carrying ACTION_HANDLE_AUTHORIZATION_RESPONSE. checkIntent hands that
 * intent to handleAuthorizationResponse, which runs a token exchange whose callback logs in
 * through LoginUtils. onEventMainThread then opens MainActivity in a fresh task when a
 * UserChangedEvent arrives while LoginUtils holds an authenticating dialog.
 */
package fm.player.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.analytics.FA;
import fm.player.common.LanguagesHelper;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.permissions.PermissionUtil;
import fm.player.ui.MainActivity;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;
import fm.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.c;
import net.openid.appauth.d;
import net.openid.appauth.e;
import net.openid.appauth.f;
import net.openid.appauth.g;
import net.openid.appauth.k;
import net.openid.appauth.l;
import net.openid.appauth.m;
import net.openid.appauth.n;
import net.openid.appauth.o;
import net.openid.appauth.q;
import net.openid.appauth.r;

import org.json.JSONObject;

public class LoginActivity extends GoogleSignInActivity {
    private static final String TAG = "LoginActivity";

    /**
     * Intent extra keys written by the static factories below and read in onCreate and afterViews.
     * USED_INTENT marks an authorization-response intent as already handled, so checkIntent
     * processes it only once.
     */
    private static final String ARG_PRESELECT_LOGIN = "ARG_PRESELECT_LOGIN";
    private static final String ARG_FILL_EMAIL = "ARG_FILL_EMAIL";
    private static final String ARG_BROWSER_GOOGLE_LOGIN = "ARG_BROWSER_GOOGLE_LOGIN";
    private static final String ACTION_HANDLE_AUTHORIZATION_RESPONSE = "fm.player.login.HANDLE_AUTHORIZATION_RESPONSE";
    private static final String USED_INTENT = "USED_INTENT";

    @Bind(R.id.header) View mHeader;
    @Bind(R.id.description) TextView mDescription;
    @Bind(R.id.tilEmail) TextInputLayout mTilEmail;
    @Bind(R.id.email_username) AutoCompleteTextView mEmailUsername;
    @Bind(R.id.tilPassword) TextInputLayout mTilPassword;
    @Bind(R.id.password) EditText mPassword;
    @Bind(R.id.new_user) RadioButton mNewUser;
    @Bind(R.id.existing_user) RadioButton mExistingUser;
    @Bind(R.id.signin) Button mSignin;
    @Bind(R.id.forgot_password) Button mForgotPassword;
    @Bind(R.id.terms_privacy) TextView mTermsPrivacy;
    @Bind(R.id.sign_in_google) SignInButton mSignInButton;
    @Bind(R.id.toolbar_container) FrameLayout mToolbarContainer;

    /**
     * Flipped by taps on the icon zone of the password field; true means the password is shown as
     * plain text.
     */
    boolean mShowPassword;

    private LoginUtils mLoginUtils;
    private ProgressDialog mConnectionProgressDialog;
    /**
     * signup refuses passwords shorter than this, and both forms insert the number into their
     * password error message.
     */
    private static int MIN_PASSWORD_LENGTH = 6;
    /**
     * mFirstVisit is true until the PREF_IS_INITIALIZED preference is set. Together with
     * mActionTaken it decides whether onDestroy reports that the user left the landing screen
     * without acting.
     */
    boolean mFirstVisit;
    boolean mActionTaken;
    /**
     * When true, the Google button runs the browser flow in requestAuthorization instead of the
     * inherited signIn.
     */
    private boolean mUseGoogleBrowserLogin;
    /**
     * Null until getAuthorizationService creates it; that one instance is then shared by the
     * request and the response handling.
     */
    private f mAuthorizationService;

    /**
     * Acts only while LoginUtils still holds an authenticating dialog, so a user change not
     * started from this screen leaves the screen open. The orientation lock taken by classicLogin
     * is released before leaving.
     */
    public void onEventMainThread(Events.UserChangedEvent event) {
        if (mLoginUtils.getAuthenticatingDialog() != null) {
            DeviceAndNetworkUtils.unlockOrientation(this);
            mLoginUtils.getAuthenticatingDialog().dismiss();
            startMain();
        }
    }

    @Override
    protected boolean isSetTheme() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout resolves its
        // attributes against it.
        setTheme(R.style.Theme_PlayerFM_TranslucentStatusFalse);
        setContentView(R.layout.activity_login);
        // Must come before any use of the @Bind fields below, which stay null until binding.
        ButterKnife.bind(this);

        // Set background and color according to theme
        View rootLayout = findViewById(android.R.id.content);
        rootLayout.setBackgroundColor(UiUtils.attributeToColor(this, R.attr.themedBackgroundColor));
        mHeader.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        setStatusBarColor(getResources().getColor(R.color.theme_primary));
        mActionBarToolbar.setBackgroundColor(getResources().getColor(R.color.theme_primary));

        // With no stored flag, as on a fresh install, the read yields false, which marks a first
        // visit.
        mFirstVisit = !App.getSharedPreferences(this).getBoolean("PREF_IS_INITIALIZED", false);

        // Must run before afterViews, which reads mUseGoogleBrowserLogin to decide whether the
        // Google button is shown.
        if (getIntent().getBooleanExtra(ARG_BROWSER_GOOGLE_LOGIN, false) || LoginUtils.checkGooglePlaySevicesMissing(this)) {
            hideGoogleLogin();
        }

        afterViews();

        // The savedInstanceState check keeps a recreated activity, for example after rotation,
        // from opening the browser a second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra(ARG_BROWSER_GOOGLE_LOGIN, false)) {
            // Start authentication flow
            requestAuthorization();
        }
    }

    /**
     * Only routes the Google button to the browser flow. The button itself is hidden only in
     * afterViews, and only on devices below Jelly Bean.
     */
    private void hideGoogleLogin() {
        mUseGoogleBrowserLogin = true;
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setMessage(getResources().getString(R.string.progress_message));

        mPassword.setTransformationMethod(new PasswordTransformationMethod());

        mTermsPrivacy.setText(Html.fromHtml(getResources().getString(R.string.onboard_terms_privacy)));
        mTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        // Starts hidden; only the listener below shows it, once mNewUser becomes unchecked.
        mForgotPassword.setVisibility(View.INVISIBLE);

        // b true means sign-up mode. Each change clears both field errors so that messages from
        // the other mode do not linger.
        mNewUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mForgotPassword.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
                mSignin.setText(b ? R.string.button_signup : R.string.button_signin);
                mEmailUsername.setHint(b ? R.string.settings_hint_email : R.string.settings_hint_email_or_username);
                mTilEmail.setError(null);
                mTilPassword.setError(null);
            }
        });

        mPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is examined. Returning true consumes the event, so a tap in the
                // icon zone toggles visibility instead of being handled as editing; every other
                // touch falls through to the field.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    final float x = event.getX();
                    int iconSize = UiUtils.dpToPx(getBaseContext(), 40);
                    // The toggle zone is the last iconSize pixels at the end of the field,
                    // mirrored to the start for right-to-left languages. For example, with
                    // iconSize 80 and a width of 600, a tap at x of 520 or more toggles, or at x
                    // of 80 or less under RTL.
                    boolean isIconTapped = x >= mPassword.getWidth() - iconSize;
                    if(LanguagesHelper.isCurrentLanguageRtlAndSupported(LoginActivity.this)) {
                        isIconTapped = x <= iconSize;
                    }
                    if(isIconTapped) {
                        mShowPassword = !mShowPassword;
                        // A null transformation shows the text as typed, and a new
                        // PasswordTransformationMethod masks it again.
                        mPassword.setTransformationMethod(mShowPassword ? null : new PasswordTransformationMethod());
                        return true;
                    }
                }
                return false;
            }
        });

        // One instance per activity; onEventMainThread reads its authenticating dialog, so it has
        // to exist before any login starts.
        mLoginUtils = new LoginUtils();

        mEmailUsername.setThreshold(0); // Help to display drop down options

        // A false extra unchecks the login button rather than leaving the layout's default state.
        boolean hasUserLoggedIn = getIntent().getBooleanExtra(ARG_PRESELECT_LOGIN, false);
        mExistingUser.setChecked(hasUserLoggedIn);

        // When an email is supplied, as newInstanceRelogin does, focus moves straight to the
        // password and the keyboard opens.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(ARG_FILL_EMAIL))) {
            mEmailUsername.setText(getIntent().getStringExtra(ARG_FILL_EMAIL));
            mPassword.requestFocus();
            DeviceAndNetworkUtils.showKeyboard(getWindow());
        }

        // getExtras is checked first because it returns null for an intent without extras. This
        // branch sets the title and hides the keyboard before the screenshot is taken.
        if (getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("ARG_TAKE_SINGLE_SCREENSHOT", false)) {
            hideKeyboard();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.login_activity_title);
            }
            getActionBarToolbar().setTitle(R.string.login_activity_title);
            takeScreenshotForPlayStore(this);
        }

        // The button is removed only when browser login is in force and the platform is below
        // Jelly Bean.
        if (mUseGoogleBrowserLogin && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mSignInButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSignInSuccess(GoogleSignInAccount acct) {
        String idToken = acct.e;

        // Running services are stopped before the token is handed to LoginUtils. If that login
        // fails, the inherited signOut is called.
        ServiceHelper.getInstance(LoginActivity.this).stopServices();

        mLoginUtils.googlePlusLogin(this, idToken, new LoginUtils.LoginInterface() {
            @Override
            public void onLoginFailed() {
                signOut();
            }
        });
        App app = getApp();
        // getApp can return null, in which case the follow-up call is skipped.
        if (app != null) {
            app.getGoogleApiClient().a(2);
        }
    }

    @Override
    protected boolean isHideKeyboardOnResume() {
        return false;
    }

    @OnClick(R.id.sign_in_google)
    void signInGoogle() {
        // Analytics separate a first-visit landing from a return visit. Only the first-visit case
        // counts as taking action for the report in onDestroy.
        if (mFirstVisit) {
            mActionTaken = true;
            AnalyticsUtils.landingGooglePlus(this);
        } else {
            AnalyticsUtils.landingPageGPlusLogin(this);
        }

        // The online check shows its own toast and blocks sign-in while offline.
        if (DeviceAndNetworkUtils.isOnlineShowToast(this)) {
            signInWithGplus();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Switching to browser login here only affects later taps; a button that is already shown
        // stays visible.
        if (LoginUtils.checkGooglePlaySevicesMissing(this)) {
            hideGoogleLogin();
        }
    }

    /**
     * Picks the route from mUseGoogleBrowserLogin, which onCreate or onConnectionFailed may have
     * set.
     */
    private void signInWithGplus() {
        if (mUseGoogleBrowserLogin) {
            requestAuthorization();
        } else {
            signIn();
        }
    }

    @OnClick(R.id.signin)
    void signInClassic() {
        if (DeviceAndNetworkUtils.isOnlineShowToast(this)) {
            // If neither radio button is checked, nothing happens.
            if (mNewUser.isChecked()) {
                signup();
            }
            else if (mExistingUser.isChecked()) {
                classicLogin();
            }
        }
    }

    /**
     * Login needs only two non-empty fields; password length is looked at only to choose the error
     * text.
     */
    private void classicLogin() {
        hideKeyboard();
        if (!TextUtils.isEmpty(mEmailUsername.getText().toString()) && 
            !TextUtils.isEmpty(mPassword.getText().toString())
        ) {
            // Orientation stays locked until onEventMainThread unlocks it after the user changes.
            DeviceAndNetworkUtils.lockOrientation(this);
            mLoginUtils.classicLogin(this, mEmailUsername.getText().toString(), mPassword.getText().toString());
        } else {
            if (TextUtils.isEmpty(mEmailUsername.getText().toString())) {
                mTilEmail.setError(getString(R.string.error_blank_field));
            }
            // For example, a blank email with password "abc" sets both errors, while a filled
            // email with a blank password sets only the password error. The message always quotes
            // MIN_PASSWORD_LENGTH, even when the field is empty.
            if (TextUtils.isEmpty(mPassword.getText().toString()) || mPassword.getText().length() < MIN_PASSWORD_LENGTH) {
                mTilPassword.setError(Phrase.from(this, R.string.error_min_password_length).put("minimum_password_length", String.valueOf(MIN_PASSWORD_LENGTH)).format());
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token of any view in this window would do; the email field is used because it is
        // always bound.
        imm.hideSoftInputFromWindow(findViewById(R.id.email_username).getWindowToken(), 0);
    }

    private void signup() {
        hideKeyboard();
        // All four checks must pass. Unlike classicLogin, no orientation lock is taken here.
        if (!TextUtils.isEmpty(mEmailUsername.getText().toString()) &&
            !TextUtils.isEmpty(mPassword.getText().toString()) &&
            StringUtils.isValidEmail(mEmailUsername.getText().toString()) &&
            mPassword.getText().length() >= MIN_PASSWORD_LENGTH
        ) {
            mLoginUtils.signup(this, mEmailUsername.getText().toString(), mPassword.getText().toString(), new LoginUtils.SignupInterface() {
                @Override
                public void onAccountCreated() {
                    // Choose the login radio button, so the user can click login
                    mExistingUser.setChecked(true);
                }

                @Override
                public void onEmailTaken() {
                    mTilEmail.setError(getString(R.string.signup_email_taken));
                }
            });
        } else {
            if (TextUtils.isEmpty(mEmailUsername.getText().toString())) {
                mTilEmail.setError(getString(R.string.error_blank_field));
            }
            if (TextUtils.isEmpty(mPassword.getText().toString()) || mPassword.getText().length() < MIN_PASSWORD_LENGTH) {
                mTilPassword.setError(Phrase.from(this, R.string.error_min_password_length).put("minimum_password_length", String.valueOf(MIN_PASSWORD_LENGTH)).format());
            }
            // Runs last, so for a value that also fails isValidEmail, this message replaces the
            // blank-field one, because setError keeps only the latest text.
            if (!StringUtils.isValidEmail(mEmailUsername.getText().toString())) {
                mTilEmail.setError(getString(R.string.error_invalid_email));
            }
        }
    }

    @OnClick(R.id.forgot_password)
    void forgotPassword() {
        // Opens the service's password-reset page in whichever app handles the web link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/users/password/new")));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports an abandoned landing only on a first visit where the Google button was never
        // tapped; classic login and sign-up never set mActionTaken.
        if(mFirstVisit && !mActionTaken) {
            AnalyticsUtils.landingLeftNoAction(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onNewIntent does not replace getIntent, so onStart rechecks the launch intent each time.
        // The USED_INTENT mark stops that same response from being exchanged twice.
        checkIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        checkIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtil sees the result first; only results it does not claim reach the
        // superclass.
        if (!PermissionUtil.onLoginActivityRequestPermissionsResult(this, requestCode, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void checkIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_HANDLE_AUTHORIZATION_RESPONSE: {
                        // The extra is written into this intent object, so later checkIntent calls
                        // that receive the same intent skip it.
                        if (!intent.hasExtra(USED_INTENT)) {
                            handleAuthorizationResponse(intent);
                            intent.putExtra(USED_INTENT, true);
                        }
                    }
                }
            }
        }
    }

    private void startMain() {
        // Save that we went throug onboarding
        if(!PrefUtils.isPassedOnboard(this)) {
            PrefUtils.setPassedOnboard(this);

            FA.onboardingPassed(this, "login");
            FA.onboardingPassedLogin(this);
        }
        
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task removes this activity and any earlier screens, so Back from
        // MainActivity does not return to login. finish also ends this activity explicitly.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    /**
     * hasPreviouslyLoggedInUser becomes the checked state of the login radio button in afterViews.
     */
    public static Intent newInstance(Context context, boolean hasPreviouslyLoggedInUser) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ARG_PRESELECT_LOGIN, hasPreviouslyLoggedInUser);
        return intent;
    }

    /**
     * Preselects login and makes onCreate start the browser Google flow at once on first creation.
     */
    public static Intent newInstanceBrowserGoogleLogin(Context context) {
        Intent intent = newInstance(context, true);
        intent.putExtra(ARG_BROWSER_GOOGLE_LOGIN, true);
        return intent;
    }

    public static Intent newInstanceRelogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Login is preselected only for users not logged in as tourists, and the stored email, if
        // any, prefills the field.
        intent.putExtra(ARG_PRESELECT_LOGIN, !Settings.getInstance(context).isLoggedInAsTourist());
        intent.putExtra(ARG_FILL_EMAIL, Settings.getInstance(context).getUserEmail());
        return intent;
    }

    @OnClick(R.id.email_username)
    void emailClicked() {
        Alog.v(TAG, "emailClicked: ");
        // Below API 23 the click does nothing extra, and no suggestion adapter is ever installed.
        if (Build.VERSION.SDK_INT >= 23) {
            setSuggestedEmails();
            mEmailUsername.showDropDown();
        }
    }

    private void setSuggestedEmails() {
        // API 23 introduced runtime permissions, so reading accounts first needs the accounts
        // permission to be granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!PermissionUtil.hasGetAccountsPermission(this)) {
                // Just add some text which will open a dialog where user will be asked for the permission
                List<String> suggestions = new ArrayList<>();
                suggestions.add(getString(R.string.login_autofill_email));
                ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, suggestions);
                mEmailUsername.setAdapter(adapter);
                mEmailUsername.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Open permission request instead of selecting email
                        Alog.v(TAG, "onItemClick: position: " + position);
                        // Choosing the placeholder would put its text into the field, so the text
                        // is cleared before the permission dialog opens.
                        mEmailUsername.setText(null);
                        GetAccountsPermissionDialogFragment.newInstance().show(getSupportFragmentManager(), "GetAccountsPermissionDialogFragment");
                    }
                });
                return;
            }
            Account[] accounts = AccountManager.get(this).getAccounts();
            // The set removes duplicate names: the same address under two account types appears
            // once. It does not keep the accounts' order.
            Set<String> emailSet = new HashSet<>();
            for (Account account : accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emailSet.add(account.name);
                }
            }
            List<String> emails = new ArrayList<>(emailSet);
            ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, emails);
            mEmailUsername.setAdapter(adapter);
            // Drops the placeholder's listener, so choosing a real address just fills the field.
            mEmailUsername.setOnItemClickListener(null);
        }
    }

    /**
     * Reloads the suggestions now that accounts can be read, then opens the list at once.
     */
    public void onGetAccountsPermissionGranted() {
        setSuggestedEmails();
        mEmailUsername.showDropDown();
    }


    private void requestAuthorization() {
        // Google Config
        final g config = new g(
                Uri.parse(OAuthServiceConfig.getAuthEndpoint()),
                Uri.parse(OAuthServiceConfig.getTokenEndpoint())
        );

        // Built from the configured client id, response type "code" and the configured redirect
        // URI.
        d.a_2 authRequestBuilder = new d.a_2(
                config,
                OAuthServiceConfig.getClientId(),
                "code",
                Uri.parse(OAuthServiceConfig.getRedirectUri())
        );
        // The whole scope string from OAuthServiceConfig is passed as a single list element.
        authRequestBuilder.a(Arrays.asList(new String[]{OAuthServiceConfig.getScopes()}));

        d authRequest = authRequestBuilder.a();

        // Get the auth service
        f authService = getAuthorizationService();

        // Perform the auth request via intent
        Intent userAgentIntent = new Intent(ACTION_HANDLE_AUTHORIZATION_RESPONSE);
        // The request's hash code is the PendingIntent request code, so a different request yields
        // a distinct PendingIntent. The intent carries ACTION_HANDLE_AUTHORIZATION_RESPONSE, the
        // action that checkIntent looks for.
        PendingIntent userAgentPendingIntent = PendingIntent.getActivity(
                this,
                authRequest.hashCode(),
                userAgentIntent,
                0);
        authService.a();

        android.support.customtabs.CustomTabsIntent.Builder builder = new android.support.customtabs.CustomTabsIntent.Builder(authService.c_3.a());
        android.support.customtabs.CustomTabsIntent customTabsIntent = builder.build();

        authService.a();

        Uri authUri = authRequest.a();

        // The request and its PendingIntent are stored under the same key, authRequest.h, in two
        // maps of the object returned by n.a().
        n openAuthRequestMap = n.a();
        m.a("Adding pending intent for state %s", authRequest.h);
        openAuthRequestMap.a.put(authRequest.h, authRequest);
        openAuthRequestMap.b.put(authRequest.h, userAgentPendingIntent);
        Intent authIntent = customTabsIntent.intent;
        authIntent.setData(authUri);
        // The package from authService.c_3 is filled in only when the custom tab intent names
        // none.
        if (TextUtils.isEmpty(authIntent.getPackage())) {
            authIntent.setPackage(authService.c_3.a);
        }
        m.b("Using %s as browser for auth", authIntent.getPackage());
        authIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0);
        // NO_HISTORY keeps the browser page out of the back stack once the user leaves it.
        authIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        m.b("Initiating authorization request to %s", authRequest.a.a);

        authService.a.startActivity(authIntent);
    }

    private f getAuthorizationService() {
        // Lazy creation hands the same instance to requestAuthorization and
        // handleAuthorizationResponse for the activity's lifetime.
        if (mAuthorizationService == null) {
            mAuthorizationService = new f(this);
        }
        return mAuthorizationService;
    }

    private void handleAuthorizationResponse(Intent intent) {
        // The response and the error are both read from the incoming intent. authState starts from
        // them and is updated later by the token callback.
        final e response = e.a(intent);
        AuthorizationException error = AuthorizationException.a(intent);
        final c authState = new c(response, error);

        // Without a response nothing further happens, including when only an error came back.
        if (response != null) {
            // The JSON is filled from authState's fields, and only its key names are logged.
            JSONObject jsonA = new JSONObject();
            JSONObject json = jsonA;

            l.b(json, "refreshToken", authState.a);
            l.b(json, "scope", authState.b);
            if (authState.e != null) {
                l.a(json, "mAuthorizationException", authState.e.a());
            }
            if (authState.c != null) {
                l.a(json, "lastAuthorizationResponse", authState.c.a());
            }
            if (authState.d != null) {
                r lastTokenResponse = authState.d;
                JSONObject tokenJson = new JSONObject();
                q lastTokenRequest = lastTokenResponse.a;
                JSONObject requestJson = new JSONObject();
                l.a(requestJson, "configuration", lastTokenRequest.a.a());
                l.a(requestJson, "clientId", lastTokenRequest.b);
                l.a(requestJson, "grantType", lastTokenRequest.c);
                l.a(requestJson, "redirectUri", lastTokenRequest.d);
                l.b(requestJson, "scope", lastTokenRequest.f);
                l.b(requestJson, "authorizationCode", lastTokenRequest.e);
                l.b(requestJson, "refreshToken", lastTokenRequest.g);
                l.a(requestJson, "additionalParameters", l.a(lastTokenRequest.i));
                l.a(tokenJson, "request", requestJson);
                l.b(tokenJson, "token_type", lastTokenResponse.b);
                l.b(tokenJson, "access_token", lastTokenResponse.c);
                l.a(tokenJson, "expires_at", lastTokenResponse.d);
                l.b(tokenJson, "id_token", lastTokenResponse.e);
                l.b(tokenJson, "refresh_token", lastTokenResponse.f);
                l.b(tokenJson, "scope", lastTokenResponse.g);
                l.a(tokenJson, "additionalParameters", l.a(lastTokenResponse.h));
                l.a(json, "mLastTokenResponse", tokenJson);
            }

            // Only the state keys are logged, the values hold tokens and codes
            Alog.v(TAG, String.format("Handled Authorization Response %s ", json.names()));

            f authService = getAuthorizationService();

            Map<String, String> additionalParameters = Collections.emptyMap();
            o.a(additionalParameters, "additionalExchangeParameters cannot be null");
            // This IllegalStateException, like those in the checks below, is not caught in this
            // class and propagates to onStart or onNewIntent.
            if (response.d_3 == null) {
                throw new IllegalStateException("authorizationCode not available for exchange request");
            }

            // Build the code exchange request from the authorization response
            q.a_2 requestBuilder = new q.a_2(response.a.a, response.a.b_3);
            requestBuilder.c = o.a("authorization_code", "grantType cannot be null or empty");
            Uri redirectUri = response.a.f;
            if (redirectUri != null) {
                o.a((Object) redirectUri.getScheme(), "redirectUri must have a scheme");
            }
            requestBuilder.d = redirectUri;
            String scope = response.a.g_3;
            // An empty scope leaves the request without one. Otherwise the string is split on runs
            // of spaces, so "openid  email" gives two entries.
            if (TextUtils.isEmpty(scope)) {
                requestBuilder.e = null;
            } else {
                String[] scopes = scope.split(" +");
                String[] scopeList = scopes;
                if (scopes == null) {
                    scopeList = new String[0];
                }
                requestBuilder.e = net.openid.appauth.b.a(Arrays.asList(scopeList));
            }
            String codeVerifier = response.a.i;
            if (codeVerifier != null) {
                k.a(codeVerifier);
            }
            requestBuilder.h = codeVerifier;
            String authorizationCode = response.d_3;
            o.b(authorizationCode, "authorization code must not be empty");
            requestBuilder.f = authorizationCode;
            requestBuilder.i = net.openid.appauth.a_2.a(additionalParameters, q.a());

            // The grant type is the builder's c when set. Otherwise it is inferred: a present code
            // gives authorization_code, else a present g gives refresh_token, and with neither the
            // request cannot be built.
            String grantType;
            if (requestBuilder.c != null) {
                grantType = requestBuilder.c;
            } else if (requestBuilder.f != null) {
                grantType = "authorization_code";
            } else {
                if (requestBuilder.g == null) {
                    throw new IllegalStateException("grant type not specified and cannot be inferred");
                }
                grantType = "refresh_token";
            }
            if ("authorization_code".equals(grantType)) {
                o.a((Object) requestBuilder.f, "authorization code must be specified for grant_type = authorization_code");
            }
            if ("refresh_token".equals(grantType)) {
                o.a((Object) requestBuilder.g, "refresh token must be specified for grant_type = refresh_token");
            }
            // A code exchange also requires a redirect URI.
            if (grantType.equals("authorization_code") && requestBuilder.d == null) {
                throw new IllegalStateException("no redirect URI specified on token request for code exchange");
            }
            q request = new q(requestBuilder.a, requestBuilder.b, grantType, requestBuilder.d, requestBuilder.e,
                    requestBuilder.f, requestBuilder.g, requestBuilder.h,
                    Collections.unmodifiableMap(requestBuilder.i), (byte) 0);

            f.c callback = new f.c() {
                @Override
                public void onTokenRequestCompleted(r response, AuthorizationException ex) {
                    // On failure only a log line and a generic toast follow, and the user stays on
                    // this screen.
                    if (ex != null) {
                        Alog.v(TAG, "Token Exchange failed" + ex);
                        App.getApp().showToast("Error");
                    } else if (response != null){
                        // Update the auth state with the token response
                        c state = authState;
                        boolean hasResponse = response != null;
                        o.a(hasResponse ^ (ex != null), "exactly one of authResponse or authError should be non-null");
                        // A stored error is logged and cleared before the token response takes its
                        // place. Fields b and a are overwritten only when response.g and
                        // response.f are non-null.
                        if (state.e != null) {
                            m.d("AuthState.update should not be called in an error state (%s), call updatewith the result of the fresh authorization response first",
                                    state.e);
                            state.e = null;
                        }
                        state.d = response;
                        if (response.g != null) {
                            state.b = response.g;
                        }
                        if (response.f != null) {
                            state.a = response.f;
                        }
                        // Only whether the two values are present is logged, never the values
                        // themselves.
                        Alog.v(TAG, String.format("Token Response [ Access Token present: %s, ID Token present: %s ]",
                                response.c != null, response.e != null));

                        // response.c goes to LoginUtils. A failed login gets no handling here, so
                        // leaving the screen depends on onEventMainThread.
                        mLoginUtils.googlePlusLoginWebview(LoginActivity.this, response.c, new LoginUtils.LoginInterface() {
                            @Override
                            public void onLoginFailed() {
                            }
                        });
                    }
                }
            };

            authService.a();
            m.b("Initiating code exchange request to %s", request.a.b);
            authService.new b(request, callback).execute(new Void[0]);
        }
    }
}
