/*
 * A plain stand-in for AppAuth sign-in (AuthorizationRequest, short name d, and its
 * builder a_2): a is the configuration, b_3 the client id, f the redirect address, g_3 the scopes,
 * h the state, i the code verifier; a() is the address that the browser opens.
 */
package net.openid.appauth;

import android.net.Uri;

import java.security.SecureRandom;

public final class d {

    public final g a;
    public final String b_3;
    public final String responseType;
    public final Uri f;
    public final String g_3;
    public final String h;
    public final String i;

    d(g configuration, String clientId, String responseType, Uri redirectUri, String scope,
            String state, String codeVerifier) {
        a = configuration;
        b_3 = clientId;
        this.responseType = responseType;
        f = redirectUri;
        g_3 = scope;
        h = state;
        i = codeVerifier;
    }

    /** The authorization address. */
    public Uri a() {
        Uri.Builder uri = a.a.buildUpon()
                .appendQueryParameter("client_id", b_3)
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("redirect_uri", f.toString())
                .appendQueryParameter("state", h);
        if (g_3 != null) {
            uri.appendQueryParameter("scope", g_3);
        }
        return uri.build();
    }

    public static final class a_2 {
        private final g mConfiguration;
        private final String mClientId;
        private final String mResponseType;
        private final Uri mRedirectUri;
        private String mScope;

        public a_2(g configuration, String clientId, String responseType, Uri redirectUri) {
            mConfiguration = configuration;
            mClientId = o.a(clientId, "client ID cannot be null or empty");
            mResponseType = o.a(responseType, "expected response type cannot be null or empty");
            mRedirectUri = o.a(redirectUri, "redirect URI cannot be null or empty");
        }

        /** Sets the scopes. */
        public a_2 a(Iterable<String> scopes) {
            mScope = b.a(scopes);
            return this;
        }

        public d a() {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder state = new StringBuilder();
            for (byte x : bytes) {
                state.append(String.format("%02x", x));
            }
            // The code verifier is always null here and a() adds no code_challenge to the address,
            // while AppAuth's builder makes a verifier by default and puts its challenge in the
            // request.
            return new d(mConfiguration, mClientId, mResponseType, mRedirectUri, mScope,
                    state.toString(), null);
        }
    }
}
