// Stand-in for com.google.android.gms.games.AchievementsClient (Play Games services): unlocked achievements are
// kept in the app's preferences file "play_games_achievements".
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class AchievementsClient {
    final Context context;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
    }

    public void unlock(String id) {
        context.getSharedPreferences("play_games_achievements", Context.MODE_PRIVATE).edit().putBoolean(id, true).apply();
    }
}
