/*
 * Wraps the Play services SignInButton in a LinearLayout. The inner button is styled from the
 * theme's SignInButton size and color attributes, and its clicks reach whichever listener was last
 * set on the wrapper.
 */
package com.garvorix.games.base;

import com.google.android.gms.common.SignInButton;

import com.garvorix.shooter.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GoogleSignInButton extends LinearLayout implements View.OnClickListener {
    public OnClickListener clickListener = null;

    public GoogleSignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Context buttonContext = getContext();
        final SignInButton signInButton =
                new SignInButton(buttonContext, null, 0);

        TypedArray a =
                buttonContext
                        .getTheme()
                        .obtainStyledAttributes(null, R.styleable.SignInButton, 0, 0);
        try {
            // Falls back to SIZE_STANDARD and COLOR_AUTO when the theme gives no value, and
            // recycle sits in finally so the TypedArray is returned even if setStyle throws.
            signInButton.setStyle(a.getInt(R.styleable.SignInButton_buttonSize, SignInButton.SIZE_STANDARD),
                    a.getInt(R.styleable.SignInButton_colorScheme, SignInButton.COLOR_AUTO));
        } finally {
            a.recycle();
        }
        signInButton.setOnClickListener(this);
        this.addView(signInButton);
    }

    @Override
    public final void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }
}
