/*
 * Abstract activity base that runs Google Sign-In and hands a successful account to subclasses
 * through onSignInSuccess. onCreate builds the sign-in options into gso and, only when Google Play
 * services are present, builds mGoogleApiClient. The result can come from two places: onStart,
 * when it is available at once, or onActivityResult, after signIn launched the intent under
 * RC_SIGN_IN. Both paths meet in handleSignInResult, which forwards the account only when the
 * result is non-null and result.a.b() is true. afterViews reads gso, so subclasses must call it
 * after onCreate and after their layout holds the sign-in button.
 */
package fm.player.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.d;
import com.google.android.gms.common.api.i;
import com.google.android.gms.internal.bw;

import fm.player.R;
import fm.player.ui.BaseActivity;

public abstract class GoogleSignInActivity extends BaseActivity implements
        c.c_2 {

    private static final String TAG = "SignInActivity";
    /**
     * Ties the intent started in signIn to the branch in onActivityResult; it has to differ from
     * any other request code the activity starts with.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Stays null when Google Play services are missing, because onCreate returns before building
     * it; signOut checks for null, and onStart avoids it by repeating the Play services check.
     */
    protected c mGoogleApiClient;
    /**
     * Built in onCreate before the Play services check, so afterViews can read it even when no
     * client was built.
     */
    GoogleSignInOptions gso;

    private MaterialDialog mProgressDialog;

    protected void afterViews() {
        // Customize sign-in button
        SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_google);
        // A layout without this button is allowed and is simply left as is.
        if (signInButton != null) {
            signInButton.setSize(1);
            signInButton.setScopes(gso.b());
            signInButton.setColorScheme(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the sign-in intent
        if (requestCode == RC_SIGN_IN) {
            // Only RC_SIGN_IN results are parsed; all other results are left to super.
            com.google.android.gms.auth.api.signin.b result = com.google.android.gms.auth.api.a_2.k.a(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(com.google.android.gms.auth.api.signin.b result) {
        // A null result and a failed check both end in the log-only branch, so the subclass hears
        // nothing about failures.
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
     * Reached from both onStart and onActivityResult, so an implementation can be called again on
     * each start while an instant result is available, and must cope with repeated calls.
     */
    protected abstract void onSignInSuccess(GoogleSignInAccount acct);

    /**
     * Only logs; the activity keeps running and no sign-in result follows.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configure Google Sign In
        gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.d_3)
                .c()
                .b()
                .a(com.google.android.gms.plus.c.d, com.google.android.gms.plus.c.e,
                        new Scope("https://www.googleapis.com/auth/plus.profile.emails.read"))
                .d();

        // Returning here leaves mGoogleApiClient null while gso is already set.
        if (LoginUtils.checkGooglePlaySevicesMissing(this)) {
            return;
        }

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso, auto-managed by this activity.
        c.a_2 builder = new c.a_2(this);
        bw lifecycleActivity = new bw(this);
        com.google.android.gms.common.internal.b.b(true, "clientId must be non-negative");
        // These builder fields are assigned directly instead of through builder methods, and must
        // be in place before the final build call at the end of the chain below.
        builder.b_3 = 0;
        builder.c_3 = this;
        builder.a = lifecycleActivity;
        mGoogleApiClient = builder
                .a(com.google.android.gms.auth.api.a_2.f, gso)
                .a(com.google.android.gms.plus.c.c)
                .b();

    }

    @Override
    public void onStart() {
        super.onStart();

        // The same check as in onCreate, needed because mGoogleApiClient was never built when Play
        // services are missing.
        if (!LoginUtils.checkGooglePlaySevicesMissing(this)) {
            d opr = com.google.android.gms.auth.api.a_2.k.b(mGoogleApiClient);
            if (opr.a()) {
                // If the user's cached credentials are valid, the result is available instantly.
                Log.d(TAG, "Got cached sign-in");
                // The cast assumes the pending result holds the type handleSignInResult takes.
                com.google.android.gms.auth.api.signin.b result = (com.google.android.gms.auth.api.signin.b) opr.b();
                handleSignInResult(result);
            }
        }

    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new MaterialDialog.Builder(this)
                    .content(R.string.progress_message)
                    .f()
                    .build();
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }

    /**
     * Needs the client built in onCreate; the account arrives later through onActivityResult under
     * RC_SIGN_IN.
     */
    protected void signIn() {
        Intent signInIntent = com.google.android.gms.auth.api.a_2.k.a(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    protected void signOut() {
        // The guard lets callers sign out even when Play services were missing and no client
        // exists.
        if (mGoogleApiClient != null && mGoogleApiClient.i()) {
            com.google.android.gms.auth.api.a_2.k.c(mGoogleApiClient).a(new i<Status>() {
                @Override
                public void onResult(Status status) {

                }
            });
        }

    }

    private void revokeAccess() {
        com.google.android.gms.auth.api.a_2.k.d(mGoogleApiClient).a(new i<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }

}
