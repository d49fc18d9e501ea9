/*
 * A plain stand-in for Google Play services (SignInButton): a plain button that layouts and
 * the sign-in screens show; clicking it is left to the app's own listener.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    /**
     * The size, scopes and colour scheme are ignored here, while the real button restyles itself.
     */
    public void setSize(int size) {
    }

    public void setScopes(Scope[] scopes) {
    }

    public void setColorScheme(int colorScheme) {
    }
}
