/*
 * A plain stand-in for AppAuth sign-in (code verifier checks, short name k).
 */
package net.openid.appauth;

public final class k {

    private k() {
    }

    /** Checks a code verifier's length. */
    public static void a(String codeVerifier) {
        // Only the length is checked here. AppAuth's CodeVerifierUtil also rejects a verifier with
        // characters outside the PKCE code verifier set.
        o.a(codeVerifier.length() >= 43 && codeVerifier.length() <= 128,
                "codeVerifier length must be between 43 and 128");
    }
}
