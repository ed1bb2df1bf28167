/*
 * Opens the screen for one menu button, chosen by the index given at construction; each button
 * gets its own instance.
 */
package menu;

import android.content.Intent;
import android.view.View;

import app.sprite.EpisodeRegistry;

import com.garvorix.shooter.activities.EpisodeSelectorActivity;
import com.garvorix.shooter.activities.LevelSelectorActivity;
import com.garvorix.shooter.activities.MenuActivity;
import com.garvorix.shooter.activities.ShooterPreferenceActivity;

/**
 * The menu's four buttons: 0 play (the episode list), 1 continue (the levels of the first classic
 * episode), 2 settings, 3 credits (their rows are on the settings screen); 4 is the signed-out
 * view, which starts a sign-in that the user asked for.
 */
public class MenuButtonListener implements View.OnClickListener {
    public final MenuActivity menu;
    public final int button;

    public MenuButtonListener(MenuActivity menu, int button) {
        this.menu = menu;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Button 4 starts no activity. It sets the manual sign-in flag first, so the flag is
        // already true while startSignIn runs, then returns.
        if (button == 4) {
            menu.manualGoogleSignInPerformed = true;
            menu.startSignIn();
            return;
        }
        if (button == 0) {
            intent = new Intent(menu, EpisodeSelectorActivity.class);
        }
        else if (button == 1) {
            intent = new Intent(menu, LevelSelectorActivity.class);
            // Passes the id of the first entry of classicEpisodes; an empty array would throw
            // ArrayIndexOutOfBoundsException here.
            intent.putExtra("PARAM_EXTRA_EPISODE", EpisodeRegistry.classicEpisodes[0].episodeId);
        }
        else {
            // Every other index, 2 and 3 included, opens the preference screen.
            intent = new Intent(menu, ShooterPreferenceActivity.class);
        }
        menu.startActivity(intent);
    }
}
