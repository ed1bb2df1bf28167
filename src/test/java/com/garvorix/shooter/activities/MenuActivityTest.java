/*
 * Robolectric tests for MenuActivity and the LicenseActivity in front of it. launch writes the
 * accepted-terms preference, lets LicenseActivity forward straight to the menu, and builds the
 * menu from the intent it started, so every test sees the menu as a real start delivers it.
 * saveAndFind wraps each database access in opening and closing a LevelScoreStore, and
 * remoteConfig injects a value into FirebaseRemoteConfig's defaults map by reflection. next,
 * nextClass, shown and logged read back started intents, view visibility and logcat. signOut runs
 * after every test, so no test begins signed in from an earlier one.
 */
package com.garvorix.shooter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import app.base.BaseActivity;
import app.levelselect.LevelScore;
import app.levelselect.LevelScoreStore;

import com.garvorix.shooter.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The other version's main menu, reached from LicenseActivity: buttons, options menu, database
 * backup and restore, level files, sign-in state and the start-up clean-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both come from the test application, so the tests write to the same default preferences that
     * the activities read.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @After
    public void signOut() {
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    /** The menu as LicenseActivity opens it once the terms are accepted. */
    private MenuActivity launch() {
        // commit writes synchronously, so the flag is in place before LicenseActivity is created
        // on the next line.
        prefs.edit().putBoolean("pref_license_accepted", true).commit();
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        // With the terms accepted, LicenseActivity starts the menu without a dialog, and that
        // recorded intent is used to build the menu.
        Intent opened = shadowOf(license).getNextStartedActivity();
        return Robolectric.buildActivity(MenuActivity.class, opened).setup().get();
    }

    private static Intent next(Activity activity) {
        // Takes a started intent off the shadow's record, so each call sees a different one. It
        // returns null when none is left, and nextClass would then throw.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String nextClass(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    private static Menu optionsMenu(MenuActivity menu) {
        // onCreateOptionsMenu is called by hand on a fresh RoboMenu, so each call rebuilds the
        // items and their visibility from the current state.
        RoboMenu options = new RoboMenu(menu);
        menu.onCreateOptionsMenu(options);
        return options;
    }

    @SuppressWarnings("unchecked")
    private static void remoteConfig(Context context, String key, String value) throws Exception {
        // Reflection reaches the private defaults field of the instance that getInstance returns
        // for this context. The options-menu test relies on the next menu build reading the
        // injected key from that map.
        Field values = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        values.setAccessible(true);
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance(context))).put(key, value);
    }

    @Test
    public void licenseActivityAsksForTheTermsThenOpensThisMenu() {
        // No accepted flag has been written yet, so this LicenseActivity shows the terms dialog.
        LicenseActivity denied = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the click queued before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(denied.isFinishing());
        assertNull(next(denied));
        // Declining finishes the activity, starts nothing and leaves the flag unset.
        assertFalse(prefs.getBoolean("pref_license_accepted", false));

        LicenseActivity first = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores the flag, starts the menu and finishes the license activity.
        assertTrue(prefs.getBoolean("pref_license_accepted", false));
        Intent opened = next(first);
        assertEquals(MenuActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(first.isFinishing());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, opened).setup().get();
        assertFalse(menu.isFinishing());

        // Clears the recorded dialogs so the null check below proves that the third
        // LicenseActivity showed none.
        ShadowDialog.reset();
        LicenseActivity later = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MenuActivity.class.getName(), nextClass(later));
    }

    @Test
    public void themeBackgroundAndTheButtonsEntryAnimations() {
        MenuActivity menu = launch();
        // With no theme preference stored, the animator uses theme type 1 and is running after
        // resume.
        assertEquals(1, menu.backgroundThemeView.animator.themeType);
        assertTrue(menu.backgroundThemeView.animator.running);

        // The theme is stored as the string "3" under a key taken from a string resource, and
        // resume must turn it into type 3.
        prefs.edit().putString(context.getString(R.string.pref_background_theme_key), "3").commit();
        // onPause and onResume are called as plain methods; pause stops the animator, and resume
        // both re-reads the theme and restarts it.
        menu.onPause();
        assertFalse(menu.backgroundThemeView.animator.running);
        menu.onResume();
        assertEquals(3, menu.backgroundThemeView.animator.themeType);
        assertTrue(menu.backgroundThemeView.animator.running);
        // play comes in from the top, settings from the bottom (through their fixed numeric ids)
        assertNotNull(menu.findViewById(R.id.play_button).getAnimation());
        assertNotNull(menu.findViewById(R.id.settings_button).getAnimation());
        // Paused again so the animator is stopped when the test ends.
        menu.onPause();
    }

    @Test
    public void theFourButtonsOpenTheirScreens() {
        MenuActivity menu = launch();
        menu.findViewById(R.id.play_button).performClick();
        assertEquals(EpisodeSelectorActivity.class.getName(), nextClass(menu));
        // Continue opens the level selector for episode 100.
        menu.findViewById(R.id.continue_button).performClick();
        Intent levels = next(menu);
        assertEquals(LevelSelectorActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(100, levels.getIntExtra("PARAM_EXTRA_EPISODE", -1));
        menu.findViewById(R.id.settings_button).performClick();
        assertEquals(ShooterPreferenceActivity.class.getName(), nextClass(menu));
        menu.findViewById(R.id.credits_button).performClick();
        // Credits opens the same preference activity as settings.
        assertEquals(ShooterPreferenceActivity.class.getName(), nextClass(menu));
    }

    @Test
    public void optionsMenuHidesTheEditorAndShowsDatabaseEntriesOnlyWithTheDebugFlag() throws Exception {
        MenuActivity menu = launch();
        // Without the debug flag, preferences is the only one of these items that is visible.
        Menu options = optionsMenu(menu);
        assertTrue(options.findItem(R.id.action_preferences).isVisible());
        assertFalse(options.findItem(R.id.action_editor_create_normal).isVisible());
        assertFalse(options.findItem(R.id.action_editor_create_landscape_demo).isVisible());
        assertFalse(options.findItem(R.id.action_editor_create_portrait_demo).isVisible());
        assertFalse(options.findItem(R.id.action_database_backup).isVisible());
        assertFalse(options.findItem(R.id.action_database_restore).isVisible());

        // The menu is built again after the flag is injected, because visibility is decided while
        // the menu is created.
        remoteConfig(menu, "debug_database_backup_and_restore", "true");
        options = optionsMenu(menu);
        assertTrue(options.findItem(R.id.action_database_backup).isVisible());
        assertTrue(options.findItem(R.id.action_database_restore).isVisible());

        // clickMenuItem returns true when the activity handled the item.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_preferences));
        assertEquals(ShooterPreferenceActivity.class.getName(), nextClass(menu));
    }

    private static LevelScore saveAndFind(Context context, LevelScore score, int episode, int level) {
        // Saves the score when one is given, then looks up the record for the episode and level,
        // which is null if none exists; passing null only reads. The store is closed in finally,
        // also when saving or finding throws.
        LevelScoreStore store = new LevelScoreStore(context);
        try {
            if (score != null) {
                store.saveScore(score, null, false);
            }
            return store.findScore(episode, level);
        } finally {
            store.close();
        }
    }

    @Test
    public void backupSharesTheDatabaseThroughTheProviderAndRestoreOverwritesIt() throws Exception {
        // Seeds episode 100, level 0 with 3 stars before the menu opens.
        saveAndFind(context, new LevelScore(100, 0, 15, 3), 100, 0);
        MenuActivity menu = launch();
        // LevelRecords.db is the file that both the share and the restore act on.
        File database = menu.getDatabasePath("LevelRecords.db");

        // clickMenuItem calls the activity's item handler directly, so the backup works here
        // although the item is hidden without the debug flag.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_database_backup));
        Intent share = next(menu);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's provider under databases/, so the database is
        // shared as content rather than as a file path.
        assertEquals("content://com.garvorix.shooter.provider/databases/LevelRecords.db", uri.toString());
        File backup = new File(menu.getCacheDir(), "backup.db");
        // A byte copy taken now, holding only the level 0 record.
        Files.copy(database.toPath(), backup.toPath());

        // Level 1 with 2 stars is added after the copy, so restoring the copy must remove it.
        saveAndFind(context, new LevelScore(100, 1, 20, 2), 100, 1);
        // a file that is no levels database leaves the records as they are
        File text = new File(menu.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a database".getBytes());
        shadowOf(menu).clickMenuItem(R.id.action_database_restore);
        // The restore request's own intent is taken with next and answered with the text file's
        // URI.
        shadowOf(menu).receiveResult(next(menu), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        // Level 1 still has its 2 stars.
        assertEquals(2, saveAndFind(context, null, 100, 1).stars);

        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_database_restore));
        Intent pick = next(menu);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Restoring the copy replaces the whole database: level 1, saved after the copy, is gone,
        // and level 0 keeps its 3 stars.
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        assertNull(saveAndFind(context, null, 100, 1));
        assertEquals(3, saveAndFind(context, null, 100, 0).stars);
    }

    @Test
    public void aPickedLevelFileStartsTheGameBoardWithItsDataAndDemoFlag() {
        MenuActivity menu = launch();
        // Each editor item is paired by index with the demo extra it should set, and index 0 sets
        // neither.
        int[] items = {R.id.action_editor_create_normal, R.id.action_editor_create_landscape_demo, R.id.action_editor_create_portrait_demo};
        String[] flags = {null, "PARAM_EXTRA_LEVEL_DEMO_LANDSCAPE", "PARAM_EXTRA_LEVEL_DEMO_PORTRAIT"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(menu).clickMenuItem(items[i]));
            Intent pick = next(menu);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // A cancelled picker with no data must start nothing.
            shadowOf(menu).receiveResult(pick, Activity.RESULT_CANCELED, null);
            assertNull(next(menu));
            shadowOf(menu).clickMenuItem(items[i]);
            pick = next(menu);
            // The picked URI is passed on as a string extra, and the board opens at episode 100,
            // level 0 whichever item was used.
            shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/level.txt")));
            Intent game = next(menu);
            assertEquals("com.garvorix.shooter.activities.GameBoardActivity", game.getComponent().getClassName());
            assertEquals(100, game.getIntExtra("PARAM_EXTRA_EPISODE", -1));
            assertEquals(0, game.getIntExtra("PARAM_EXTRA_LEVEL", -1));
            assertEquals("content://files/level.txt", game.getStringExtra("PARAM_EXTRA_LEVEL_DATA"));
            // Only the extra for the chosen item is true, and the other one reads as its false
            // default.
            assertEquals(i == 1, game.getBooleanExtra("PARAM_EXTRA_LEVEL_DEMO_LANDSCAPE", false));
            assertEquals(i == 2, game.getBooleanExtra("PARAM_EXTRA_LEVEL_DEMO_PORTRAIT", false));
        }
    }

    private static boolean shown(Activity activity, int id) {
        // INVISIBLE and GONE both count as not shown, and an id missing from the layout makes
        // findViewById return null and this line throw.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean logged(String tag, String text) {
        // Matches by substring against every entry logged under the tag so far, so surrounding
        // text is allowed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signInBarsAndTheSnapshotAfterAUserStartedSignInThenTheRefresh() throws Exception {
        saveAndFind(context, new LevelScore(100, 0, 15, 3), 100, 0);
        MenuActivity menu = launch();
        // While signed out, imageView1 is visible and imageView2 is not, and the two swap once
        // sign-in succeeds.
        assertTrue(shown(menu, R.id.imageView1));
        assertFalse(shown(menu, R.id.imageView2));

        // Backing out of the sign-in screen keeps the signed-out view and writes no saved game.
        menu.findViewById(R.id.imageView1).performClick();
        // The sign-in request is recorded and answered with RESULT_CANCELED and no data.
        Intent started = shadowOf(menu).getNextStartedActivityForResult().intent;
        shadowOf(menu).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(shown(menu, R.id.imageView1));
        assertFalse(new File(context.getFilesDir(), "snapshots/LevelRecords").exists());

        menu.findViewById(R.id.imageView1).performClick();
        IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(BaseActivity.RC_SIGN_IN, request.requestCode);
        started = request.intent;
        assertEquals(SignInHubActivity.class.getName(), started.getComponent().getClassName());
        // SignInHubActivity is actually built from the started intent, and whatever result code
        // and intent it sets are handed back to the menu as the sign-in result.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, started).setup().get();
        shadowOf(menu).receiveResult(started, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertFalse(shown(menu, R.id.imageView1));
        assertTrue(shown(menu, R.id.imageView2));
        // manualGoogleSignInPerformed reads false once that result has been handled.
        assertFalse(menu.manualGoogleSignInPerformed);
        assertTrue(logged("SnapshotDisplay", "Saved snapshot: Introduction (15/118000)"));
        File saved = new File(context.getFilesDir(), "snapshots/LevelRecords");
        // The snapshot file holds one line per record, with the seeded score written as 100 0 15 3
        // and a trailing newline.
        assertEquals("100 0 15 3\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // Every later sign-in (here the silent one) merges the saved game into the records.
        Files.write(saved.toPath(), "100 0 15 3\n200 4 9 2\n".getBytes(StandardCharsets.UTF_8));
        // The file now also holds episode 200, level 4, which is in no database yet, and launching
        // again signs in silently.
        MenuActivity later = launch();
        assertTrue(shown(later, R.id.imageView2));
        LevelScore restored = null;
        // Polls up to 100 times, 20 ms apart (about 2 seconds), idling the main looper each time,
        // because the merge has not finished when launch returns.
        for (int i = 0; i < 100 && restored == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            restored = saveAndFind(context, null, 200, 4);
        }
        assertNotNull(restored);
    }

    @Test
    public void startClearsTheGadRdpFlagAsCodedAndRequestsAConsentUpdate() {
        // A stored gad_rdp of 0 is removed on start, and a consent update is logged.
        prefs.edit().putInt("gad_rdp", 0).commit();
        launch();
        assertFalse(prefs.contains("gad_rdp"));
        assertTrue(logged("MenuActivity", "consent information updated"));

        prefs.edit().putInt("gad_rdp", 1).commit();
        launch();
        // A value of 1 is kept.
        assertEquals(1, prefs.getInt("gad_rdp", 0));

        prefs.edit().putString("IABGPP_HDR_GppString", "gpp").commit();
        launch();
        // With a GPP string present, the key is removed even though it still holds the 1 from the
        // step before.
        assertFalse(prefs.contains("gad_rdp"));
    }
}
