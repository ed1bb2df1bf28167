// Stand-in for com.google.android.gms.games.LeaderboardsClient (Play Games services): each leaderboard keeps the
// best score submitted on this device, in the app's preferences file "play_games_leaderboards".
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    /** The action of the intent that shows a leaderboard; its extra "leaderboardId" names it. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

    final Context context;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
    }

    public void submitScore(String leaderboardId, long score) {
        SharedPreferences scores = context.getSharedPreferences("play_games_leaderboards", Context.MODE_PRIVATE);
        if (score > scores.getLong(leaderboardId, Long.MIN_VALUE)) {
            scores.edit().putLong(leaderboardId, score).apply();
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId));
    }
}
