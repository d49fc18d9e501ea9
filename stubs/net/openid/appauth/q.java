/*
 * A plain stand-in for AppAuth sign-in (TokenRequest, short name q, and its builder
 * a_2): a configuration, b client id, c grant type, d redirect address, e authorization code, f
 * scope, g refresh token, h code verifier, i other parameters.
 */
package net.openid.appauth;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class q {

    public final g a;
    public final String b;
    public final String c;
    public final Uri d;
    public final String e;
    public final String f;
    public final String g;
    public final String h;
    public final Map<String, String> i;

    public q(g configuration, String clientId, String grantType, Uri redirectUri, String scope,
            String authorizationCode, String refreshToken, String codeVerifier,
            Map<String, String> additionalParameters, byte unused) {
        a = configuration;
        b = clientId;
        c = grantType;
        d = redirectUri;
        f = scope;
        e = authorizationCode;
        g = refreshToken;
        h = codeVerifier;
        i = additionalParameters;
    }

    /** The parameter names that the request sets itself. */
    public static Set<String> a() {
        return new HashSet<>(Arrays.asList("client_id", "code", "code_verifier", "grant_type",
                "redirect_uri", "refresh_token", "scope"));
    }

    public static final class a_2 {
        public g a;
        public String b;
        public String c;
        public Uri d;
        public String e;
        public String f;
        public String g;
        public String h;
        public Map<String, String> i = new HashMap<>();

        /**
         * Stores both arguments unchecked. AppAuth's TokenRequest.Builder rejects a null
         * configuration or an empty client id.
         */
        public a_2(g configuration, String clientId) {
            a = configuration;
            b = clientId;
        }
    }
}
