/*
 * A plain stand-in for AppAuth sign-in (AuthState, short name c): a refresh token, b
 * scope, c last authorization response, d last token response, e authorization error.
 */
package net.openid.appauth;

public final class c {

    public String a;
    public String b;
    public e c;
    public r d;
    public AuthorizationException e;

    public c(e response, AuthorizationException error) {
        c = response;
        e = error;
        if (response != null) {
            b = response.a.g_3;
        }
    }
}
