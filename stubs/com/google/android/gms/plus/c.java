/*
 * A plain stand-in for Google Play services (Plus, short name c): c is the API, d and e its
 * scopes, f the people calls; no profile is known here, so the current person is null.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class c {

    public static final Api<Void> c = new Api<>("Plus.API");
    public static final Scope d = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope e = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final People f = new People();

    private c() {
    }

    public static final class People {
        /** The signed-in person: none. */
        public com.google.android.gms.plus.a.a.a_2 a(com.google.android.gms.common.api.c client) {
            return null;
        }
    }
}
