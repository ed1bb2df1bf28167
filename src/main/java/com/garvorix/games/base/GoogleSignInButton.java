package com.garvorix.games.base;

import signin.StyledSignInButton;

import styleables.SignInAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Wraps a styled sign-in button. Clicks on it are passed to the listener stored by
 * setOnClickListener.
 */
public class GoogleSignInButton extends LinearLayout implements View.OnClickListener {
    public OnClickListener clickListener = null;

    public GoogleSignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Context buttonContext = getContext();
        final StyledSignInButton signInButton =
                new StyledSignInButton(buttonContext, null, 0);
        signInButton.listener = null;

        // Read with null attrs, so only theme values apply. Missing entries default to 0 and 2.
        TypedArray a =
                buttonContext
                        .getTheme()
                        .obtainStyledAttributes(null, SignInAttrs.SIGN_IN_BUTTON, 0, 0);
        try {
            signInButton.size = a.getInt(0, 0);
            signInButton.colorScheme = a.getInt(1, 2);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            a.recycle();
        }
        signInButton.applyStyle(signInButton.size, signInButton.colorScheme);
        signInButton.setOnClickListener(this);
        this.addView(signInButton);
    }

    @Override
    public final void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * Stores the listener instead of attaching it to this layout, so clicks arrive only through
     * the inner button.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }
}
