/*
 * A plain stand-in for AppAuth sign-in (TokenResponse, short name r): a request, b token
 * type, c access token, d expiry, e id token, f refresh token, g scope, h other parameters.
 */
package net.openid.appauth;

import java.util.Map;

public final class r {

    public q a;
    public String b;
    public String c;
    public Long d;
    public String e;
    public String f;
    public String g;
    public Map<String, String> h;
}
