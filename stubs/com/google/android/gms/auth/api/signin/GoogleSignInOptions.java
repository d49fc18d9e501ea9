/*
 * A plain stand-in for Google Play services (GoogleSignInOptions and its builder a_2): the
 * options keep the scopes that were asked for.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GoogleSignInOptions {

    /** The default sign-in options. */
    public static final GoogleSignInOptions d_3 = new GoogleSignInOptions(new ArrayList<Scope>());

    private final List<Scope> mScopes;

    private GoogleSignInOptions(List<Scope> scopes) {
        mScopes = scopes;
    }

    /** The scopes. */
    public Scope[] b() {
        return mScopes.toArray(new Scope[0]);
    }

    public static final class a_2 {

        private final List<Scope> mScopes;

        public a_2(GoogleSignInOptions options) {
            mScopes = new ArrayList<>(options.mScopes);
        }

        /** Asks for the email address. */
        public a_2 b() {
            return a(new Scope("email"));
        }

        /** Asks for the basic profile. */
        public a_2 c() {
            return a(new Scope("profile"));
        }

        /** Asks for more scopes. */
        public a_2 a(Scope scope, Scope... more) {
            mScopes.add(scope);
            mScopes.addAll(Arrays.asList(more));
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(mScopes);
        }
    }
}
