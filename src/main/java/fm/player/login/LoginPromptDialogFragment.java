/*
 * Non-cancelable prompt with three choices: email sign-up through LoginActivity, staying a guest,
 * or Google sign-in. Google sign-in runs in place through mGoogleApiClient when Play services are
 * present, or falls back to LoginActivity's browser flow when they are missing. An account from
 * onActivityResult or onStart goes through handleSignInResult into onSignInSuccess, which hands
 * the email to LoginUtils. The dialog closes on an EventBus UserChangedEvent once the user is no
 * longer a tourist, or when that login fails. The layout variant and the analytics category both
 * come from the user-id group that LoginPrompt defines.
 */
package fm.player.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.d;
import com.google.android.gms.common.api.i;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.FA;
import fm.player.analytics.GAUtils;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.utils.AnalyticsConstants;
import fm.player.utils.ServiceHelper;

public class LoginPromptDialogFragment extends DialogFragment  implements
        c.c_2 {

    private static final String TAG = LoginPromptDialogFragment.class.getSimpleName();

    /**
     * startActivityForResult is called on the fragment itself, so the result comes back to this
     * fragment's onActivityResult under this code.
     */
    private static final int RC_SIGN_IN = 9001;

    private static final String ARGUMENT_AFTER_ONBOARDING = "after_onboarding";

    protected c mGoogleApiClient;
    GoogleSignInOptions gso;

    /**
     * Read from the arguments in onCreate, and used only by the onboarding event in onDismiss.
     */
    private boolean mIsAfterOnboarding;

    /**
     * True when Play services are missing. In that case mGoogleApiClient is never built and the
     * Google button opens the browser flow instead.
     */
    private boolean mUseGoogleBrowserLogin;

    /**
     * Created in onCreate; onEventMainThread uses it to close its authenticating dialog.
     */
    private LoginUtils mLoginUtils;

    @Bind(R.id.signup_title) View mSignupTitle;
    @Bind(R.id.signup_description) View mSignupDescription;

    /**
     * Example: user id 7 gives 7 % 3 = 1, so style 1 hides the title and description. An id that
     * matches no group, such as a negative one, falls back to style 0.
     */
    private int getStyleType() {
        if (LoginPrompt.isUserType1(getContext())) {
            return 0;
        } else if(LoginPrompt.isUserType2(getContext())){
            return 1;
        } else if(LoginPrompt.isUserType3(getContext())){
            return 2;
        }
        return 0;
    }

    /**
     * The flag goes into the arguments Bundle so it survives recreation of the fragment.
     */
    public static LoginPromptDialogFragment newInstance(boolean afterOnboarding) {
        LoginPromptDialogFragment instance = new LoginPromptDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARGUMENT_AFTER_ONBOARDING, afterOnboarding);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // do not allow dialog to be dismissable
        setCancelable(false);

        mLoginUtils = new LoginUtils();

        mIsAfterOnboarding = getArguments().getBoolean(ARGUMENT_AFTER_ONBOARDING, false);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile.
        gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.d_3)
                .c()
                .b()
                .a(com.google.android.gms.plus.c.d, com.google.android.gms.plus.c.e,
                        new Scope("https://www.googleapis.com/auth/plus.profile.emails.read"))
                .d();

        // When Play services are missing the fragment switches to the browser login. gso is still
        // built above because onViewCreated reads it.
        if (LoginUtils.checkGooglePlaySevicesMissing(getActivity())) {
            mUseGoogleBrowserLogin = true;
            return;
        }

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new c.a_2(getActivity())
                .a(this)
                .a(com.google.android.gms.auth.api.a_2.f, gso)
                .a(com.google.android.gms.plus.c.c)
                .b();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The title feature has to be requested before the dialog's content view is set, which
        // happens after this method returns. setCancelable on the Dialog repeats the
        // fragment-level setting.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View signupPrompt = inflater.inflate(R.layout.signup_prompt, null);

        return signupPrompt;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding has to come before the switch below, which writes to mSignupTitle and
        // mSignupDescription.
        ButterKnife.bind(this, view);

        // Customize sign-in button
        SignInButton signInButton = (SignInButton) view.findViewById(R.id.sign_in_google);
        if (signInButton != null) {
            // With the browser fallback on API levels below 16 the Google button is removed;
            // otherwise it is set up from gso, which onCreate always builds.
            if (mUseGoogleBrowserLogin && Build.VERSION.SDK_INT < 16) {
                signInButton.setVisibility(View.GONE);
            } else {
                signInButton.setSize(1);
                signInButton.setScopes(gso.b());
                signInButton.setColorScheme(2);
            }
        }

        // change login prompt dynamically based on the user type
        switch (getStyleType()) {
            case 0:
                // show title and description
                mSignupTitle.setVisibility(View.VISIBLE);
                mSignupDescription.setVisibility(View.VISIBLE);
                break;
            case 1:
                // hide title and description
                mSignupTitle.setVisibility(View.GONE);
                mSignupDescription.setVisibility(View.GONE);
                break;
            case 2:
                // show description only
                mSignupTitle.setVisibility(View.GONE);
                mSignupDescription.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the sign-in intent
        if (requestCode == RC_SIGN_IN) {
            b result = com.google.android.gms.auth.api.a_2.k.a(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(b result) {

        // A null result and a failed check only log, and the prompt stays open for another choice.
        if(result != null && result.a.b()) {
            // Google Sign In was successful
            GoogleSignInAccount acct = result.b;

            Log.d(TAG, "handleSignInResult success");

            onSignInSuccess(acct);

        } else {
            Log.d(TAG, "handleSignInResult failed");
        }
    }

    /**
     * Stops running services before the login request starts. Success closes the dialog through
     * UserChangedEvent; failure signs the Google account out again and dismisses only while the
     * fragment is resumed.
     */
    protected void onSignInSuccess(GoogleSignInAccount acct) {

        String email = acct.e;

        ServiceHelper.getInstance(getContext()).stopServices();

        mLoginUtils.googlePlusLogin(getActivity(), email, new LoginUtils.LoginInterface() {
            @Override
            public void onLoginFailed() {
                LoginPromptDialogFragment.this.signOut();
                if (LoginPromptDialogFragment.this.isResumed()) {
                    LoginPromptDialogFragment.this.dismiss();
                }
            }
        });

        // remove sign up container, when user is authenticated and we know user
        getView().findViewById(R.id.signup_container).setVisibility(View.GONE);

        App.getApp().getGoogleApiClient().a(2);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop, so a UserChangedEvent is handled only
        // while the fragment is started.
        de.greenrobot.event.EventBus.getDefault().register(this);

        // Repeats the Play services check because mGoogleApiClient was never built when they are
        // missing.
        if (!LoginUtils.checkGooglePlaySevicesMissing(getActivity())) {
            d opr = com.google.android.gms.auth.api.a_2.k.b(mGoogleApiClient);
            if (opr.a()) {
                // If the user's cached credentials are valid, the result is available instantly.
                Log.d(TAG, "Got cached sign-in");
                b result = (b) opr.b();
                handleSignInResult(result);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. While the user is still a tourist nothing happens; otherwise
     * the LoginUtils authenticating dialog is closed first, then this prompt.
     */
    public void onEventMainThread(Events.UserChangedEvent userChangedEvent) {
        if (Settings.getInstance(getContext()).isLoggedInAsTourist()) {
            // no change yet
        } else {
            // user have logged in
            // close any opened dialog
            if (mLoginUtils.getAuthenticatingDialog() != null) {
                mLoginUtils.getAuthenticatingDialog().dismiss();
            }
            dismiss();
        }
    }

    /**
     * Each button sends an event with the variant category and the same constant as both action
     * and label, then closes the prompt. After onboarding, that dismissal also reports that the
     * prompt was passed.
     */
    @OnClick(R.id.sign_up)
    void signUp() {

        GAUtils.sendEvent(getActivity(), getVariantAnalyticsCategory(), AnalyticsConstants.ACTION_SIGNUP_PROMPT_EMAIL, AnalyticsConstants.ACTION_SIGNUP_PROMPT_EMAIL);

        Intent intent = LoginActivity.newInstance(getContext(), false);
        startActivity(intent);

        dismiss();
    }

    @OnClick(R.id.guest)
    void guest() {

        GAUtils.sendEvent(getActivity(), getVariantAnalyticsCategory(), AnalyticsConstants.ACTION_SIGNUP_PROMPT_GUEST, AnalyticsConstants.ACTION_SIGNUP_PROMPT_GUEST);

        dismiss();
    }

    @OnClick(R.id.sign_in_google)
    void signInGoogle() {

        GAUtils.sendEvent(getActivity(), getVariantAnalyticsCategory(), AnalyticsConstants.ACTION_SIGNUP_PROMPT_GOOGLE, AnalyticsConstants.ACTION_SIGNUP_PROMPT_GOOGLE);

        // The browser fallback dismisses first and starts LoginActivity from the context. The
        // in-place flow keeps the dialog open so that onActivityResult can still reach it.
        if (mUseGoogleBrowserLogin) {
            this.dismiss();

            Intent intent = LoginActivity.newInstanceBrowserGoogleLogin(getContext());
            getContext().startActivity(intent);
        } else {
            signIn();
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
    }


    /**
     * Needs mGoogleApiClient, which exists only when mUseGoogleBrowserLogin is false; signInGoogle
     * checks that flag before calling here.
     */
    protected void signIn() {
        Intent signInIntent = com.google.android.gms.auth.api.a_2.k.a(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Called from the login failure callback; the guard covers the browser-fallback case, where no
     * client exists.
     */
    protected void signOut() {
        if (mGoogleApiClient != null && mGoogleApiClient.i()) {
            com.google.android.gms.auth.api.a_2.k.c(mGoogleApiClient).a(new i<Status>() {
                @Override
                public void onResult(Status status) {

                }
            });
        }

    }

    /**
     * Every dismissal after onboarding reports the prompt as passed, whichever button closed it;
     * the null check skips the report when the fragment has no context.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Context context = getContext();
        if (mIsAfterOnboarding && context != null) {
            FA.onboardingLoginPromptPassed(context);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        GAUtils.sendEvent(getActivity(), getVariantAnalyticsCategory(), AnalyticsConstants.ACTION_SIGNUP_PROMPT_CANCEL, AnalyticsConstants.ACTION_SIGNUP_PROMPT_CANCEL);
    }



    /**
     * Example: style 2 yields " - " followed by CATEGORY_SIGNUP_PROMPT_STYLE_DESCRIPTION_ONLY.
     * getStyleType returns only 0, 1 or 2, so one of the three cases always adds a category.
     */
    private String getVariantAnalyticsCategory() {
        int styleType = getStyleType();
        String signupPromptVariantAnalyticsCategory = "";

        switch (styleType) {
            case 0:
                signupPromptVariantAnalyticsCategory += AnalyticsConstants.CATEGORY_SIGNUP_PROMPT_STYLE_TITLE_DESCRIPTION;
                break;
            case 1:
                signupPromptVariantAnalyticsCategory += AnalyticsConstants.CATEGORY_SIGNUP_PROMPT_STYLE_NO_TITLE;
                break;
            case 2:
                signupPromptVariantAnalyticsCategory += AnalyticsConstants.CATEGORY_SIGNUP_PROMPT_STYLE_DESCRIPTION_ONLY;
                break;
        }

        return "" + " - " + signupPromptVariantAnalyticsCategory;
    }
}
