/*
 * Launches MenuActivity the way the launcher resolves it and checks the terms dialog, the buttons
 * that open other screens, the background theme and the Play Games sign-in bars. Acceptance of the
 * terms is kept in default SharedPreferences, and launchAccepted sets it first to skip the dialog.
 * Sign-in goes through a real SignInHubActivity whose result is handed back to the menu; the game
 * is saved as the LevelRecords snapshot and read back into LevelScoreStore on a later launch.
 * signOut after each test makes the next one start signed out.
 */
package com.garvorix.shooter.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.levelselect.LevelScore;
import app.levelselect.LevelScoreStore;

import com.garvorix.shooter.R;
import com.garvorix.shooter.activities.ShooterPreferenceActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main menu, started as the manifest's launcher: terms, the three ways out, the theme
 * background and the sign-in bars on the Play Games stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        // Runs after every test so an account signed in by one test is not carried into the next
        // launch.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private MenuActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Checks that the launcher intent resolves to MenuActivity before starting it, so a
        // changed launcher entry fails here.
        assertEquals(MenuActivity.class.getName(), context.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        return Robolectric.buildActivity(MenuActivity.class, main).setup().get();
    }

    private MenuActivity launchAccepted() {
        // commit writes at once, unlike apply, so the flag is stored before launch reads it.
        prefs().edit().putBoolean("pref_license_accepted", true).commit();
        return launch();
    }

    private static Class<?> next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives null when nothing was started, so the assert that follows fails instead of
        // throwing.
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The button's click handling goes through the main looper, so idling runs it before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void termsAreAskedUntilAcceptedOnce() {
        launch();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("pref_license_accepted", false));

        // Clears the latest dialog, so the null check below only sees dialogs from the second
        // launch.
        ShadowDialog.reset();
        MenuActivity again = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(again.isFinishing());
    }

    @Test
    public void refusingOrCancellingTheTermsClosesTheMenu() {
        MenuActivity refused = launch();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());

        MenuActivity cancelled = launch();
        // Cancelling must end the menu just like refusing, and neither stores acceptance.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        assertFalse(prefs().getBoolean("pref_license_accepted", false));
    }

    @Test
    public void playButtonsAndSettingsOpenTheirScreens() {
        MenuActivity menu = launchAccepted();
        menu.findViewById(R.id.textViewPlay).performClick();
        // next takes one start off the activity, so each click is checked on its own.
        assertEquals(EpisodeSelectorActivity.class, next(menu));
        menu.findViewById(R.id.textViewPlayPuzzle).performClick();
        assertEquals(PuzzleEpisodeSelectorActivity.class, next(menu));
        // Goes through the options menu, as a tap on the settings item would.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.menu_item_settings));
        assertEquals(ShooterPreferenceActivity.class, next(menu));
    }

    @Test
    public void themeComesFromSettingsElseRemoteConfigAndAnimatesWhileShown() {
        MenuActivity menu = launchAccepted();
        // No pref_background_theme_key is stored yet, so theme 1 here is the one from remote
        // config.
        assertEquals(1, menu.backgroundThemeView.animator.themeType);
        assertTrue(menu.backgroundThemeView.animator.running);

        prefs().edit().putString(context.getString(R.string.pref_background_theme_key), "2").commit();
        // The new setting is only read on resume; pause stops the animation and resume restarts it
        // with theme 2.
        menu.onPause();
        assertFalse(menu.backgroundThemeView.animator.running);
        menu.onResume();
        assertEquals(2, menu.backgroundThemeView.animator.themeType);
        assertTrue(menu.backgroundThemeView.animator.running);
        // Leaves the animator stopped at the end.
        menu.onPause();
    }

    /** Clicks the sign-in button and hands the menu what the sign-in screen returns. */
    private static void signIn(MenuActivity menu) {
        ((ViewGroup) menu.findViewById(R.id.button_sign_in)).getChildAt(0).performClick();
        // The menu starts the sign-in screen for result; that intent is built into a
        // SignInHubActivity, and its result code and intent go back to the menu as Android would
        // deliver them.
        Intent started = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class, shadowOf(started).getIntentClass());
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, started).setup().get();
        shadowOf(menu).receiveResult(started, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    @Test
    public void signInBarsFollowTheSignInStateAndAManualSignInSavesTheGame() throws Exception {
        LevelScoreStore store = new LevelScoreStore(context);
        // One record: episode 100, level 0, score 15, 3 stars; after sign-in it is saved as the
        // line "100 0 15 3".
        store.saveScore(new LevelScore(100, 0, 15, 3), null, false);
        store.close();

        MenuActivity menu = launchAccepted();
        assertTrue(shown(menu, R.id.sign_in_bar));
        assertFalse(shown(menu, R.id.sign_out_bar));

        signIn(menu);
        assertTrue(menu.signedIn);
        assertFalse(shown(menu, R.id.sign_in_bar));
        assertTrue(shown(menu, R.id.sign_out_bar));
        // The save is stored at snapshots/LevelRecords under the files dir, one line per record
        // with space-separated fields.
        File saved = new File(context.getFilesDir(), "snapshots/LevelRecords");
        assertEquals("100 0 15 3\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        menu.findViewById(R.id.button_sign_out).performClick();
        assertFalse(menu.signedIn);
        assertTrue(shown(menu, R.id.sign_in_bar));
        assertFalse(shown(menu, R.id.sign_out_bar));

        // An instant app cannot sign in: neither bar shows.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        // Launched again with the instant-app flag set on the package.
        MenuActivity instant = launch();
        assertFalse(shown(instant, R.id.sign_in_bar));
        assertFalse(shown(instant, R.id.sign_out_bar));
    }

    @Test
    public void signInRestoresTheSavedGameIntoTheRecords() throws Exception {
        MenuActivity menu = launchAccepted();
        signIn(menu);
        // Writes a save for episode 200, level 4, score 9, 2 stars into the signed-in account's
        // LevelRecords snapshot and commits it, so the next launch finds it.
        Snapshot snapshot = Games.getSnapshotsClient(menu, menu.account).open("LevelRecords", true, -1).getResult().getData();
        snapshot.getSnapshotContents().writeBytes("200 4 9 2\n".getBytes(StandardCharsets.UTF_8));
        Games.getSnapshotsClient(menu, menu.account).commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build());

        // There is no signIn here: the later menu must come up signed in with the account that is
        // still signed in.
        MenuActivity later = launch();
        assertTrue(later.signedIn);
        LevelScore restored = null;
        // The restore completes asynchronously, so the store is reopened and checked every 20 ms
        // for up to 100 tries (about 2 s), idling the main looper each time.
        for (int i = 0; i < 100 && restored == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            LevelScoreStore store = new LevelScoreStore(context);
            restored = store.findScore(200, 4);
            store.close();
        }
        assertNotNull(restored);
        assertEquals(2, restored.stars);
    }
}
