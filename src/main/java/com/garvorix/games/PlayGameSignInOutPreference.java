/*
 * Sets up a preference once, in its constructor: a fixed key string and a resource id go to
 * inherited helpers, the Play Games signing-in string goes to ˡ, and a CallbackAction bound to
 * this preference with code 27 is stored in the field ˡ.
 */
package com.garvorix.games;

import actions.CallbackAction;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class PlayGameSignInOutPreference extends Preference {

    public PlayGameSignInOutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSignInOutPreference();
    }

    private void setupSignInOutPreference() {
        ˠ("PREF_PLAY_GAMES_KEY");
        ˢ(2131689792);

        String summary = ˏ.getString(R.string.signing_in_play_games_preference);
        ˡ(summary);

        ˡ = new CallbackAction(PlayGameSignInOutPreference.this, 27);
    }

}
