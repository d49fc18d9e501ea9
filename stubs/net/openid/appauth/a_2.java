/*
 * A plain stand-in for AppAuth sign-in (other-parameter checks, short name a_2).
 */
package net.openid.appauth;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class a_2 {

    private a_2() {
    }

    /** The parameters, none of which may be one that the request sets itself. */
    public static Map<String, String> a(Map<String, String> parameters, Set<String> builtIn) {
        for (String key : parameters.keySet()) {
            o.a(!builtIn.contains(key), "Parameter " + key + " is directly supported via the request");
        }
        return new HashMap<>(parameters);
    }
}
