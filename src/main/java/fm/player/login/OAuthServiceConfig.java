/*
 * Holds the fixed values for a Google OAuth sign-in: the authorization and token endpoints, the
 * client id, the redirect URI and the scopes. Each comes from a static getter.
 */
package fm.player.login;

import fm.player.BuildConfig;

/**
 * Where the Google sign-in through AppAuth goes: the authorization and token endpoints, the app's
 * client, its redirect back into the app, and the scopes asked for. The OAuth client that Google
 * registers for the app is not part of this tree; the client id here is the app's package name.
 */
public class OAuthServiceConfig {

    public static String getAuthEndpoint() {
        return "https://accounts.google.com/o/oauth2/v2/auth";
    }

    public static String getTokenEndpoint() {
        return "https://www.googleapis.com/oauth2/v4/token";
    }

    public static String getClientId() {
        return BuildConfig.APPLICATION_ID;
    }

    public static String getRedirectUri() {
        // Uses the application id as a custom URI scheme, so an id "a.b" gives the redirect
        // "a.b:/oauth2redirect".
        return BuildConfig.APPLICATION_ID + ":/oauth2redirect";
    }

    /**
     * The three scopes go in as one space-separated string.
     */
    public static String getScopes() {
        return "openid email profile";
    }
}
