/*
 * A plain stand-in for AppAuth sign-in (AuthorizationServiceConfiguration, short name
 * g): a is the authorization endpoint, b the token endpoint.
 */
package net.openid.appauth;

import android.net.Uri;

import org.json.JSONObject;

public final class g {

    public final Uri a;
    public final Uri b;

    public g(Uri authorizationEndpoint, Uri tokenEndpoint) {
        a = authorizationEndpoint;
        b = tokenEndpoint;
    }

    /** As JSON. */
    public JSONObject a() {
        JSONObject json = new JSONObject();
        l.a(json, "authorizationEndpoint", a);
        l.a(json, "tokenEndpoint", b);
        return json;
    }
}
