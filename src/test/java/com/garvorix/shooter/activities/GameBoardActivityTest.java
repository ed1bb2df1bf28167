/*
 * Robolectric tests that take GameBoardActivity from level start to game over and check scores,
 * analytics events, the game-over and extra-moves views, live-op bonuses, ads, rotation and custom
 * level files. Most tests go through start, which builds a LevelSelectorActivity, lets its static
 * startLevelActivity fire an intent, and hands that intent to open. open builds the board and
 * idles the main looper. levelOver stands in for the engine by queuing two messages on the game
 * view's handler, and lastEvent reads back the analytics the activity recorded. The shared
 * controller lets tearDown take the last opened board through pause, stop and destroy.
 */
package com.garvorix.shooter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseActivity;
import app.levelselect.LevelScore;
import app.levelselect.LevelScoreStore;
import app.util.SignInDialog;

import com.garvorix.shooter.R;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.games.LeaderboardsClient;

import games.PurchaseButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import liveops.LiveOp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameBoardActivityTest {
    /**
     * Assigned by open and read by tearDown and by the rotation test. Only the board opened most
     * recently is torn down.
     */
    private ActivityController<GameBoardActivity> controller;

    /** Opens the level the way the other version's level selector does. */
    private GameBoardActivity start(int episode, int level) {
        // The selector is fully set up for the episode, so getLevelClass and startLevelActivity
        // run against a live activity.
        Activity selector = Robolectric.buildActivity(LevelSelectorActivity.class,
                new Intent().putExtra("PARAM_EXTRA_EPISODE", episode)).setup().get();
        app.levelselect.LevelSelectorActivity.startLevelActivity(selector,
                ((LevelSelectorActivity) selector).getLevelClass(), episode, level);
        // The selector's shadow records the intent instead of launching it, so the board is built
        // here from exactly what the selector produced.
        return open(shadowOf(selector).getNextStartedActivity());
    }

    private GameBoardActivity open(Intent intent) {
        controller = Robolectric.buildActivity(GameBoardActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now, and delayed tasks stay queued. This lets
        // messages that the activity or the tests posted reach their handlers before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine ends the level: the result, then the end of its countdown (event 8). */
    private static void levelOver(GameBoardActivity activity, boolean cleared, int shots) {
        // For example, levelOver(activity, true, 12) queues what 1 with arg1 12 and arg2 3, while
        // a failure uses arg2 2.
        activity.gameView.handler.sendMessage(Message.obtain(null, 1, shots, cleared ? 3 : 2));
        // Queued after the result so the handler receives the result first, and the single idle
        // below delivers both messages in that order.
        activity.gameView.handler.sendMessage(Message.obtain(null, 2, 8, 0));
        idle();
    }

    /**
     * Keeps the last match, so a later event of the same name replaces an earlier one. It returns
     * null when the name was never recorded, which the tests use to assert that something did not
     * happen.
     */
    private static Bundle lastEvent(GameBoardActivity activity, String name) {
        Bundle found = null;
        for (Pair<String, Bundle> event : activity.analytics.events) {
            found = event.first.equals(name) ? event.second : found;
        }
        return found;
    }

    @After
    public void tearDown() {
        // Null when a test failed before open ran; otherwise the last board is driven through to
        // destroyed.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aLevelFromTheSelectorIsPlayedToItsGameOver() {
        GameBoardActivity activity = start(100, 2);
        assertEquals(2, activity.currentLevel);
        // Level index 2 is displayed as "3", so the shown number counts from one.
        assertEquals("3", activity.gameStateView.levelView.getText().toString());
        assertTrue(activity.gameView.gameEngine.board != null);
        assertEquals(View.GONE, activity.gameOverView.getVisibility());

        // 12 shots is above the three-star limit of 10 and within the two-star limit of 15, and
        // the saved record is expected to hold 2 stars.
        activity.threeStarMoves = 10;
        activity.twoStarMoves = 15;
        levelOver(activity, true, 12);
        assertEquals(View.VISIBLE, activity.gameOverView.getVisibility());
        assertEquals(activity.getString(R.string.level_completed), activity.gameOverView.titleText.getText().toString());
        // A separate store reads the record back and is closed right after the lookup.
        LevelScoreStore store = new LevelScoreStore(activity);
        LevelScore saved = store.findScore(100, 2);
        store.close();
        assertEquals(2, saved.stars);
        // the level name has six digits (the program's screen writes five)
        assertEquals("100-000003", lastEvent(activity, "game_over_win_count").getString("level"));

        // retry from the game-over view starts the level again
        activity.gameOverView.retryButton.performClick();
        // Retry hides the game-over view at once, so the second levelOver ends the restarted
        // level.
        assertEquals(View.GONE, activity.gameOverView.getVisibility());
        // A failed result with 20 shots switches the title to the failure string.
        levelOver(activity, false, 20);
        assertEquals(activity.getString(R.string.level_failed), activity.gameOverView.titleText.getText().toString());
        activity.gameOverView.menuButton.performClick();
        // The menu button finishes the board activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scoresOnTheWinViewSignsInFirstThenOpensTheEpisodesLeaderboard() {
        GameBoardActivity activity = start(200, 6);
        // The leaderboard button is pressed only after a win.
        levelOver(activity, true, 5);
        activity.gameOverView.leaderboardButton.performClick();
        // With no account signed in, the first press shows SignInDialog and starts no leaderboard.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignInDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Delivers a successful sign-in result directly, with an account id in the extra that
        // SignInHubActivity uses, so the activity now counts the player as signed in.
        activity.onActivityResult(BaseActivity.RC_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(SignInHubActivity.EXTRA_ACCOUNT_ID, "player"));
        activity.gameOverView.leaderboardButton.performClick();
        // After the second press the looper is idled, because the leaderboard intent is only
        // started once queued work runs.
        idle();
        // Signing out here undoes the sign-in that the result above set up.
        activity.signInClient.signOut();
        Intent leaderboard = shadowOf(activity).getNextStartedActivity();
        // Action and leaderboard id are compared as one list, so a failure shows both values
        // together.
        assertEquals(Arrays.asList(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, activity.getString(R.string.leaderboard_stars__puzzle_mode)),
                Arrays.asList(leaderboard.getAction(), leaderboard.getStringExtra("leaderboardId")));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theLossViewsExtraMovesOfferIsOnScreenAndBuysTheMoves() {
        GameBoardActivity activity = start(200, 6);
        levelOver(activity, false, 20);
        View buy = activity.extraMovesOfferView.getBuyButton();
        int[] at = new int[2];
        buy.getLocationInWindow(at);
        assertTrue(buy.getHeight() > 0);
        // The button's bottom, which is its window y plus its height, must not go past the decor
        // view's height.
        assertTrue(at[1] + buy.getHeight() <= activity.getWindow().getDecorView().getHeight());
        long coins = activity.coinsWallet.coins;
        buy.performClick();
        // One purchase costs 10 coins and sets extraMoves to the level type's extraMoves value.
        assertEquals(coins - 10, activity.coinsWallet.coins);
        assertEquals(activity.episodeData.levelType.extraMoves(), activity.extraMoves);
    }

    @Test
    public void levelAndExtraMovesSurviveRotation() {
        GameBoardActivity activity = start(200, 9);
        // The fields are set directly, and recreate then runs the save-and-restore path of a
        // configuration change.
        activity.extraMoves = 3;
        activity.extraMoveCount = 1;
        controller.recreate();
        idle();
        GameBoardActivity rotated = controller.get();
        // Level 9, extraMoves 3 and extraMoveCount 1 must all come back on the new instance that
        // controller.get returns.
        assertEquals(Arrays.asList(9, 3, 1), Arrays.asList(rotated.currentLevel, rotated.extraMoves, rotated.extraMoveCount));
    }

    @Test
    public void liveOpsCountStarsAndPayTheirBonusOnce() {
        GameBoardActivity activity = start(200, 6);
        activity.threeStarMoves = 10;
        activity.twoStarMoves = 15;
        LiveOp weekly = activity.liveOpsBonuses.liveOps[0];
        // The weekly challenge starts four stars short. A clear in 8 shots, within the three-star
        // limit of 10, brings it to objective - 1. The second clear reaches objective + 2 and
        // completes it, and the third leaves it at objective + 5.
        weekly.state.stars = weekly.objective - 4;
        levelOver(activity, true, 8);
        // The wallet is read after the first clear, so later comparisons count only the bonus.
        long coins = activity.coinsWallet.coins;
        assertEquals(View.VISIBLE, activity.liveOpsBonuses.layout.getVisibility());
        assertEquals(View.VISIBLE, weekly.view.progressGroup.getVisibility());
        assertEquals((weekly.objective - 1) + "/" + weekly.objective, weekly.view.progressText.getText().toString());
        // The countdown must read as days followed by hh:mm:ss, for example 3d 04:05:06.
        assertTrue(weekly.view.countdownText.getText().toString().matches("\\d+d \\d\\d:\\d\\d:\\d\\d"));

        activity.gameOverView.retryButton.performClick();
        levelOver(activity, true, 8);
        assertEquals(View.VISIBLE, weekly.view.completedGroup.getVisibility());
        assertEquals("+" + weekly.reward, weekly.view.completedRewardText.getText().toString());
        // Exactly the reward is added when the objective is reached.
        assertEquals(coins + weekly.reward, activity.coinsWallet.coins);

        // kept across screens, and paid only once
        activity.gameOverView.retryButton.performClick();
        levelOver(activity, true, 8);
        // The third clear adds stars but pays no second reward.
        assertEquals(coins + weekly.reward, activity.coinsWallet.coins);
        // A new LiveOp on the same preference key reads objective + 5, which shows the star count
        // was stored and not only kept on the in-memory object.
        assertEquals(weekly.objective + 5, new LiveOp(activity, 1, "LIVE_OP_WEEKLY_BONUS_PREF", 1, 1).state.stars);

        // a loss shows no challenge
        levelOver(activity, false, 20);
        // The failure is sent while the previous game-over view is still up, with no retry in
        // between, and it hides the whole bonus layout.
        assertEquals(View.GONE, activity.liveOpsBonuses.layout.getVisibility());
    }

    @Test
    public void aCustomLevelComesFromTheLevelDataUri() throws Exception {
        String line;
        // Reads the first line of the bundled gzip-compressed levels asset as a known-valid level
        // record.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(
                RuntimeEnvironment.getApplication().getAssets().open("levels/levels"))))) {
            line = reader.readLine();
        }
        // Splits on single spaces; index 3 is overwritten and must come back as moveLimit.
        String[] numbers = line.trim().split(" ");
        numbers[3] = "17"; // the move limit
        File file = File.createTempFile("level", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            // Writes the record as two lines, the first ten numbers and then the rest after a
            // newline and two spaces, so the reader must accept that layout. copyOfRange(numbers,
            // 10, length) throws if the record has fewer than ten numbers.
            writer.write(String.join(" ", Arrays.copyOfRange(numbers, 0, 10)) + "\n  "
                    + String.join(" ", Arrays.copyOfRange(numbers, 10, numbers.length)) + "\n");
        }
        // The level file travels as a file URI string in PARAM_EXTRA_LEVEL_DATA, alongside episode
        // 200 and level 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameBoardActivity.class)
                .putExtra("PARAM_EXTRA_EPISODE", 200).putExtra("PARAM_EXTRA_LEVEL", 0)
                .putExtra("PARAM_EXTRA_LEVEL_DATA", Uri.fromFile(file).toString());
        GameBoardActivity activity = open(intent);
        assertEquals(17, activity.moveLimit);
        // The board is built from the file's numbers even though level 0 of episode 200 also
        // exists in the assets.
        assertNotNull(activity.gameView.gameEngine.board);
        // a custom first level starts no tutorial
        assertNull(lastEvent(activity, "tutorial_begin"));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void theBannersPaidEventsGoIntoTheLifetimeValueSentAtLevelEnd() {
        GameBoardActivity activity = start(200, 6);
        assertNotNull(activity.bannerAdView);
        ViewGroup holder = activity.findViewById(R.id.advertisements_holder);
        // The banner must be the first child of the advertisements holder.
        assertEquals(activity.bannerAdView, holder.getChildAt(0));
        assertNotNull(lastEvent(activity, "ads_interstitial_admob_banner_loaded"));
        levelOver(activity, false, 20);
        Bundle first = lastEvent(activity, "game_over_win_count");
        // The level ends right after opening, so elapsed_time_sec only has to be non-negative.
        assertTrue(first.getLong("elapsed_time_sec") >= 0L);

        // Simulates a paid banner impression of 1500 micros in USD with precision type 0,
        // delivered through the listener the activity registered.
        activity.bannerAdView.getOnPaidEventListener().onPaidEvent(new AdValue(0, "USD", 1500L));
        levelOver(activity, false, 20);
        // The second game-over event's ltv_micros must exceed the first by exactly the 1500 paid
        // in between, so the value is a running total.
        assertEquals(first.getLong("ltv_micros") + 1500L, lastEvent(activity, "game_over_win_count").getLong("ltv_micros"));
    }

    @Test
    public void limitedDevicesGetThePurchaseButtonThatNothingUnlocks() {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager reports a low-RAM device before the board is built, so the
        // board takes that path from onCreate onward.
        shadowOf(manager).setIsLowRamDevice(true);
        GameBoardActivity activity = start(200, 6);
        ViewGroup holder = activity.gameOverView.findViewById(R.id.rewarded_watch_holder);
        // The purchase button is expected as the last child of the rewarded-watch holder.
        View button = holder.getChildAt(holder.getChildCount() - 1);
        assertTrue(button instanceof PurchaseButton);
        // No SoundPool is created on such a device.
        assertNull(activity.soundPool);
        button.performClick();
        // The press only shows the unavailable toast and leaves adsRemoved false.
        assertEquals(activity.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.gameSettings.adsRemoved);
    }

    @Test
    public void shotAnglesPastAQuarterTurnDropTheSequence() {
        // the first level counts as predefined, whose angles are logged
        GameBoardActivity activity = start(200, 0);
        // The flag is forced on so the angles are logged whatever its default is.
        activity.logShootingSequence = true;
        activity.threeStarMoves = 10;
        activity.twoStarMoves = 15;
        // Angles are in radians, and 1.5 is just under PI/2 (about 1.5708), so both angles are
        // kept and the logged value's length divided by two equals 2.
        activity.shootingAngles = new ArrayList<>(Arrays.asList(0.0, 1.5));
        levelOver(activity, true, 2);
        assertEquals(2, lastEvent(activity, "game_over_win_count").getString("shoot_angle_0").length() / 2);

        activity.gameOverView.retryButton.performClick();
        // the program's screen takes angles up to PI; this one only up to PI/2
        activity.shootingAngles = new ArrayList<>(Arrays.asList(0.0, 2.0));
        levelOver(activity, true, 2);
        assertNull(lastEvent(activity, "game_over_win_count").getString("shoot_angle_0"));
    }

    @Test
    public void levelsGoOnPastTheEpisodesCountUpToTheFixedCap() {
        // Level 45000 is beyond the episode's level count, and the board still opens it.
        GameBoardActivity activity = start(200, 45000);
        assertTrue(45000 > activity.episodeData.levelCount);
        levelOver(activity, true, 5);
        assertEquals(View.VISIBLE, activity.gameOverView.continueButton.getVisibility());
        activity.gameOverView.continueButton.performClick();
        // Continue stays visible past the episode's count and moves on by exactly one.
        assertEquals(45001, activity.currentLevel);

        // currentLevel is set directly, and after winning level 117999 continue becomes INVISIBLE,
        // which keeps its space, rather than GONE.
        activity.currentLevel = 117999;
        levelOver(activity, true, 5);
        assertEquals(View.INVISIBLE, activity.gameOverView.continueButton.getVisibility());
    }
}
