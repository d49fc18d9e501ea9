/*
 * A plain stand-in for AppAuth sign-in (AuthorizationResponse, short name e): a is the
 * request, d_3 the authorization code. It is read from the intent that the redirect hands back,
 * whose state must name a pending request.
 */
package net.openid.appauth;

import android.content.Intent;

import org.json.JSONObject;

public final class e {

    public static final String EXTRA_STATE = "net.openid.appauth.state";
    public static final String EXTRA_CODE = "net.openid.appauth.code";

    public final d a;
    public final String d_3;

    public e(d request, String authorizationCode) {
        a = request;
        d_3 = authorizationCode;
    }

    /** The response of the intent, or null. */
    public static e a(Intent intent) {
        String state = intent.getStringExtra(EXTRA_STATE);
        d request = state == null ? null : n.a().a.get(state);
        if (request == null) {
            return null;
        }
        return new e(request, intent.getStringExtra(EXTRA_CODE));
    }

    /** As JSON. */
    public JSONObject a() {
        JSONObject json = new JSONObject();
        l.b(json, "state", a.h);
        l.b(json, "code", d_3);
        return json;
    }
}
