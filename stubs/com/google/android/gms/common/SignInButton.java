// Stand-in for com.google.android.gms.common.SignInButton (Play services base, not served by Maven Central):
// a plain button with the word "Sign in" (or "G" when icon-only), dark or light by colour scheme.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_ICON_ONLY = 2;
    public static final int COLOR_DARK = 0;
    public static final int COLOR_AUTO = 2;

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setStyle(SIZE_STANDARD, COLOR_AUTO);
    }

    public void setStyle(int buttonSize, int colorScheme) {
        setText(buttonSize == SIZE_ICON_ONLY ? "G" : "Sign in");
        boolean dark = colorScheme == COLOR_DARK;
        setBackgroundColor(dark ? Color.rgb(66, 133, 244) : Color.WHITE);
        setTextColor(dark ? Color.WHITE : Color.rgb(60, 64, 67));
    }
}
