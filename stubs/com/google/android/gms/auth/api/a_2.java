/*
 * A plain stand-in for Google Play services (Auth, short name a_2): f is the sign-in API and
 * k the sign-in calls. Nobody is signed in by them: a sign-in result is only successful when the
 * result intent carries an account (what the sign-in screen would hand back), and the silent
 * sign-in has no result.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.d;

public final class a_2 {

    /** The action of the sign-in intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** The extra of a result intent that holds the signed-in account's token. */
    public static final String EXTRA_ACCOUNT_TOKEN = "googleSignInAccount";

    public static final Api<GoogleSignInOptions> f = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final SignInApi k = new SignInApi();

    private a_2() {
    }

    public static final class SignInApi {

        private static final int SIGN_IN_CANCELLED = 12501;

        /** The intent that starts the sign-in screen. */
        public Intent a(c client) {
            return new Intent(ACTION_SIGN_IN);
        }

        /** The sign-in result that the screen handed back. */
        public b a(Intent data) {
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_TOKEN);
            if (token == null) {
                return new b(new Status(SIGN_IN_CANCELLED), null);
            }
            return new b(new Status(Status.SUCCESS), new GoogleSignInAccount(token));
        }

        /** Silent sign-in: no cached sign-in exists here. */
        public d<b> b(c client) {
            return new d<>(null);
        }

        /** Signs out. */
        public d<Status> c(c client) {
            // Sign-out reports success at once and contacts no service, unlike Play services,
            // which clears the signed-in account.
            return new d<>(new Status(Status.SUCCESS));
        }

        /** Revokes access. */
        public d<Status> d(c client) {
            // Revoking likewise succeeds at once with nothing revoked.
            return new d<>(new Status(Status.SUCCESS));
        }
    }
}
