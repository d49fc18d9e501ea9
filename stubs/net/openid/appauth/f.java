/*
 * A plain stand-in for AppAuth sign-in (AuthorizationService, short name f): a is the
 * context, c_3 the browser to use; b is the token exchange, which reports an error, as no token
 * service is reached from here.
 */
package net.openid.appauth;

import android.content.Context;
import android.os.AsyncTask;
import android.support.customtabs.CustomTabsSession;

public final class f {

    public final Context a;
    public final Browser c_3 = new Browser();
    private boolean mDisposed;

    public f(Context context) {
        a = context;
    }

    /** Checks that the service is still in use. */
    public void a() {
        if (mDisposed) {
            throw new IllegalStateException("Service has been disposed and rendered inoperable");
        }
    }

    public void dispose() {
        mDisposed = true;
    }

    /** The browser: a is its package (none chosen), a() its custom tabs session (none). */
    public static final class Browser {
        public String a;

        public CustomTabsSession a() {
            return null;
        }
    }

    /** Called when a token request ends. */
    public interface c {
        void onTokenRequestCompleted(r response, AuthorizationException ex);
    }

    /** The token exchange. */
    public class b extends AsyncTask<Void, Void, AuthorizationException> {
        private final q mRequest;
        private final c mCallback;

        public b(q request, c callback) {
            mRequest = request;
            mCallback = callback;
        }

        @Override
        protected AuthorizationException doInBackground(Void... voids) {
            // Always fails, and makes no network call: the callback then gets a null response and
            // this error. AppAuth's token request task instead posts the request to the token
            // endpoint and turns the reply into a token response.
            return new AuthorizationException("no token service for " + mRequest.a.b);
        }

        @Override
        protected void onPostExecute(AuthorizationException error) {
            mCallback.onTokenRequestCompleted(null, error);
        }
    }
}
