/*
 * Decides whether the menu hides its sign-in bars, based only on the instant-app check.
 */
package app.common;

import android.content.Context;

import app.core.InstantAppUtils;

/**
 * Tells the menu to hide both sign-in bars where Play Games sign-in cannot be used: in an instant app.
 */
public final class SignInChecker
{
    public static boolean isSignInUnavailable(Context context)
    {
        return InstantAppUtils.isInstantApp(context);
    }
}
