/*
 * Base for the link preferences. Every constructor stores a CallbackAction bound to this
 * preference with code 3 in ˡ, while url and linkType stay null and 0 until a subclass fills them
 * after its super call.
 */
package com.garvorix.privacy;

import actions.CallbackAction;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class LinkPreference extends Preference {
    public String url;
    public int linkType;

    public LinkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        ˡ = new CallbackAction(LinkPreference.this, 3);
    }

    public LinkPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);

        ˡ = new CallbackAction(LinkPreference.this, 3);
    }

    public LinkPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        ˡ = new CallbackAction(LinkPreference.this, 3);
    }

    public LinkPreference(Context context) {
        super(context, null);

        ˡ = new CallbackAction(LinkPreference.this, 3);
    }
}
