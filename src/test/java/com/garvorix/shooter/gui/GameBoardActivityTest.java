/*
 * Robolectric tests that drive GameBoardActivity, the screen where a level is played, from the
 * outside. start launches it with the intent LevelSelectorActivity builds. engineSends posts
 * messages on GameView's handler the way the engine would, and idle runs the main looper so each
 * message is handled before the asserts. Results are read back from the views, from
 * LevelScoreStore, from the recorded analytics events and from shared preferences. The controller
 * field holds the one board that tearDown stops, so a test that starts a second board must first
 * stop the one already running.
 */
package com.garvorix.shooter.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import app.base.BaseActivity;
import app.levelselect.LevelScore;
import app.levelselect.LevelScoreStore;
import app.levelselect.LevelSelectorActivity;
import app.util.SignInDialog;
import app.util2.AppUtils;
import app.util3.SeededRandom;

import com.garvorix.shooter.R;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class GameBoardActivityTest {
    /**
     * The board last started. start overwrites it, so tearDown only stops that last one.
     */
    private ActivityController<GameBoardActivity> controller;

    /** Starts the game screen the way the level selector does. */
    private GameBoardActivity start(int episode, int level) {
        // A plain Activity is the caller here, used only to catch the intent that
        // startLevelActivity builds.
        Activity selector = Robolectric.buildActivity(Activity.class).setup().get();
        LevelSelectorActivity.startLevelActivity(selector, GameBoardActivity.class, episode, level);
        Intent intent = shadowOf(selector).getNextStartedActivity();
        controller = Robolectric.buildActivity(GameBoardActivity.class, intent).setup();
        // Runs whatever the activity posted to the main looper during setup before the test reads
        // its state.
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A message from the engine to the screen, through GameView's handler. */
    private static void engineSends(GameBoardActivity activity, int what, int arg1, int arg2) {
        // sendMessage sets the handler as the message's target, so a null target in obtain is
        // enough. what, arg1 and arg2 carry the event as the engine would send it.
        activity.gameView.handler.sendMessage(Message.obtain(null, what, arg1, arg2));
        idle();
    }

    /** The engine ends the level: the result, then the end of its countdown (event 8). */
    private static void levelOver(GameBoardActivity activity, boolean cleared, int moves) {
        // arg1 carries the moves and arg2 carries 3 for a cleared level or 2 otherwise. For
        // example, a win in 12 moves sends (1, 12, 3).
        engineSends(activity, 1, moves, cleared ? 3 : 2);
        engineSends(activity, 2, 8, 0);
    }

    private static int visibleStars(GameBoardActivity activity) {
        int n = 0;
        for (View star : activity.gameOverView.starsView.stars) {
            // A star counts only if both the star and the whole stars row are visible. A hidden
            // row therefore gives 0 even when single stars are still marked visible.
            n += star.getVisibility() == View.VISIBLE && activity.gameOverView.starsView.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    private static LevelScore record(int episode, int level) {
        // A fresh store is opened on the application context and closed in finally, so no lookup
        // leaves it open. findScore gives null when nothing was saved, which the loss test relies
        // on.
        LevelScoreStore store = new LevelScoreStore(RuntimeEnvironment.getApplication());
        try {
            return store.findScore(episode, level);
        } finally {
            store.close();
        }
    }

    private static int countEvents(GameBoardActivity activity, String name) {
        int n = 0;
        // Each event is a name and a bundle of parameters. Only names are compared, so every
        // firing counts whatever its parameters.
        for (Pair<String, Bundle> event : activity.analytics.events) {
            n += event.first.equals(name) ? 1 : 0;
        }
        return n;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the activity an intent names, as the system does. */
    private static Activity open(Intent intent) {
        // The shadow gives the class the intent names, and that class is built and set up like a
        // real launch, so each menu screen runs its own start-up.
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    /** From the launcher: the terms, Play, the only episode, the first level, and one shot on its board. */
    @Test
    public void theLauncherLeadsToTheBoardAndAShotReachesTheScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The entry screen is found through the package manager from the launcher intent, so the
        // test follows whatever activity the app declares as its launcher.
        String launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        Activity menu = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        // The launcher screen shows the terms dialog first, and its positive button must be
        // pressed before Play leads on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        menu.findViewById(R.id.textViewPlay).performClick();
        Activity episodes = open(shadowOf(menu).getNextStartedActivity());
        Activity levels = open(shadowOf(episodes).getNextStartedActivity());
        // The level list starts the board for a result, so the intent comes from the for-result
        // queue and not from getNextStartedActivity.
        Intent play = shadowOf(levels).getNextStartedActivityForResult().intent;
        assertEquals(GameBoardActivity.class, shadowOf(play).getIntentClass());
        controller = Robolectric.buildActivity(GameBoardActivity.class, play).setup();
        idle();
        GameBoardActivity game = controller.get();
        // currentLevel counts from 0, so the first level of the list is 0.
        assertEquals(0, game.currentLevel);

        // the surface the system hands the board, then a tap straight above the shooter
        shadowOf(game.gameView).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1000, 1400);
        game.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 900, 0));
        // The shot comes back from the engine's loop thread, so the test polls: up to 250 rounds
        // of a 20 ms sleep plus a looper idle, about 5 seconds in all, until an angle reaches the
        // screen.
        for (int i = 0; i < 250 && game.shootAngles.isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, game.gameView.gameEngine.shotCount);
        assertEquals(0.0, game.shootAngles.get(0), 1e-6);
        assertEquals("1", game.gameStateView.scoreView.getText().toString());
        assertEquals(1, countEvents(game, "tutorial_complete"));
    }

    @Test
    public void opensTheLevelTheSelectorAsksFor() {
        GameBoardActivity activity = start(200, 4);
        assertEquals(4, activity.currentLevel);
        // The level view shows one more than currentLevel, so level 4 reads "5".
        assertEquals(200, activity.levelData.episodeId);
        assertEquals("5", activity.gameStateView.levelView.getText().toString());
        assertEquals(Long.toString(activity.coinWallet.coins), activity.topBar.coinsText.getText().toString());
        // At start the score view shows maxBubbles, the moves the puzzle level allows, and the
        // coins text mirrors the wallet.
        assertEquals(Integer.toString(activity.maxBubbles), activity.gameStateView.scoreView.getText().toString());
        assertTrue(activity.maxBubbles > 0);
        assertNotNull(activity.gameView.gameEngine.board);

        // puzzle mode: the restart button starts the level over
        assertEquals(View.VISIBLE, activity.topBar.restartButton.getVisibility());
        // extraMoves is set by hand so the restart can be seen to reset it to 0 while the level
        // stays at 4.
        activity.extraMoves = 3;
        activity.topBar.restartButton.performClick();
        assertEquals(0, activity.extraMoves);
        assertEquals(4, activity.currentLevel);
    }

    @Test
    public void classicModeHasNoRestartButton() {
        GameBoardActivity activity = start(100, 2);
        // Episode 100 plays in classic mode, where the restart button is GONE.
        assertEquals(View.GONE, activity.topBar.restartButton.getVisibility());
    }

    @Test
    public void engineMessagesReachTheScreen() {
        GameBoardActivity activity = start(200, 3);
        // shots changed: moves left in puzzle mode
        engineSends(activity, 3, 2, 0);
        // In puzzle mode the score view counts down, so two shots leave maxBubbles minus 2.
        assertEquals(Integer.toString(activity.maxBubbles - 2), activity.gameStateView.scoreView.getText().toString());
        // shot angle, in millionths of a radian
        activity.shootAngles = new ArrayList<>();
        // 1250000 millionths of a radian is 1.25 radians.
        engineSends(activity, 4, 1250000, 0);
        assertEquals(1, activity.shootAngles.size());
        assertEquals(1.25, activity.shootAngles.get(0), 1e-9);
        // tutorial done
        engineSends(activity, 5, 0, 0);
        assertEquals(1, countEvents(activity, "tutorial_complete"));
        // the result waits for the end of the countdown
        engineSends(activity, 1, 5, 3);
        // The result message alone leaves the game-over view GONE, and only event 8 shows it.
        assertEquals(View.GONE, activity.gameOverView.getVisibility());
        engineSends(activity, 2, 8, 0);
        assertEquals(View.VISIBLE, activity.gameOverView.getVisibility());
    }

    @Test
    public void winShowsResultSavesScoreAndFiresConfetti() {
        GameBoardActivity activity = start(200, 6);
        // The thresholds are fixed here so the stars do not depend on the level data. 12 moves is
        // over the 10 allowed for three stars but within the 15 for two, so the win earns two
        // stars.
        activity.threeStarMoves = 10;
        activity.twoStarMoves = 15;
        levelOver(activity, true, 12);

        assertEquals(View.VISIBLE, activity.gameOverView.getVisibility());
        assertEquals(activity.getString(R.string.level_completed), activity.gameOverView.titleText.getText().toString());
        assertEquals(2, visibleStars(activity));
        LevelScore saved = record(200, 6);
        assertEquals(2, saved.stars);
        assertEquals(12, saved.score);
        assertEquals(1, countEvents(activity, "game_over_win_count"));
        Bundle event = activity.analytics.events.get(activity.analytics.events.size() - 1).second;
        // The level id joins the episode and the level counted from 1, padded to five digits, with
        // a dash. Level 6 of episode 200 gives "200-00007".
        assertEquals("200-00007", event.getString("level"));
        assertEquals(2L, event.getLong("stars"));
        assertEquals(View.VISIBLE, activity.confettiView.getVisibility());
        // One confetti system is either still waiting in the pending messages or already running,
        // so the sum is 1 whichever the renderer has reached.
        assertEquals(1, activity.confettiView.renderer.pendingMessages.size() + activity.confettiView.renderer.systems.size());

        // the stars land one after another, each with the star sound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.star_hit));
    }

    @Test
    public void lossShowsNoStarsAndSavesNothing() {
        GameBoardActivity activity = start(200, 6);
        levelOver(activity, false, 20);
        assertEquals(activity.getString(R.string.level_failed), activity.gameOverView.titleText.getText().toString());
        assertEquals(0, visibleStars(activity));
        // A loss writes no record, so the store still gives null for this level.
        assertNull(record(200, 6));
        assertEquals(View.INVISIBLE, activity.confettiView.getVisibility());
    }

    @Test
    public void gameOverButtonsRetryNextAndMenu() {
        GameBoardActivity activity = start(200, 6);
        levelOver(activity, false, 20);
        // Retry hides the result and keeps level 6. After a win, continue moves on to level 7,
        // which the view shows as "8".
        activity.gameOverView.retryButton.performClick();
        assertEquals(View.GONE, activity.gameOverView.getVisibility());
        assertEquals(6, activity.currentLevel);

        levelOver(activity, true, 5);
        activity.gameOverView.continueButton.performClick();
        assertEquals(View.GONE, activity.gameOverView.getVisibility());
        assertEquals(7, activity.currentLevel);
        assertEquals("8", activity.gameStateView.levelView.getText().toString());

        levelOver(activity, true, 5);
        activity.gameOverView.menuButton.performClick();
        // The menu button finishes the board instead of starting another screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leaderboardButtonAsksToSignInFirst() {
        GameBoardActivity activity = start(200, 6);
        levelOver(activity, true, 5);
        activity.gameOverView.leaderboardButton.performClick();
        // Without sign-in, the leaderboard button opens a SignInDialog and starts no activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignInDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signedInWinGoesToPlayGamesAndCloudSave() {
        GameBoardActivity activity = start(200, 24);
        // Calling onActivityResult directly with RC_SIGN_IN and an account id extra marks the
        // activity as signed in without showing a sign-in screen.
        activity.onActivityResult(BaseActivity.RC_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(SignInHubActivity.EXTRA_ACCOUNT_ID, "player"));
        try {
            assertTrue(activity.signedIn);
            // Level index 24 is the 25th level, so this win sets the 10-level and 25-level
            // achievements but not the 50-level one.
            levelOver(activity, true, 5);

            SharedPreferences achievements = activity.getSharedPreferences("play_games_achievements", Context.MODE_PRIVATE);
            assertTrue(achievements.getBoolean(activity.getString(R.string.achievement_10_levels), false));
            assertTrue(achievements.getBoolean(activity.getString(R.string.achievement_25_levels), false));
            assertFalse(achievements.contains(activity.getString(R.string.achievement_50_levels)));
            SharedPreferences scores = activity.getSharedPreferences("play_games_leaderboards", Context.MODE_PRIVATE);
            // The puzzle-mode stars leaderboard must hold the stars the store kept for this level.
            // The default of -1 makes the check fail if nothing was submitted.
            assertEquals(record(200, 24).stars, scores.getLong(activity.getString(R.string.leaderboard_stars__puzzle_mode), -1));
            // A cloud save must have left at least one file in the snapshots folder.
            assertTrue(new File(activity.getFilesDir(), "snapshots").list().length > 0);

            activity.gameOverView.leaderboardButton.performClick();
            idle();
            Intent shown = shadowOf(activity).getNextStartedActivity();
            assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, shown.getAction());
            assertEquals(activity.getString(R.string.leaderboard_stars__puzzle_mode), shown.getStringExtra("leaderboardId"));
        } finally {
            // Signing out in finally undoes the sign-in even when an assert fails.
            activity.signInClient.signOut();
        }
    }

    @Test
    public void replayBroadcastFeedsTheEnginesAutoPlay() {
        GameBoardActivity activity = start(100, 1);
        // the engine's thread stops, so the level loads at once and no queued shot is played yet
        activity.gameView.gameLoop.stopThread();
        // two base-64 digits per shot: "10" is 64, "1V" is 95 (thousandths of a radian from -pi/2)
        Intent replay = new Intent("com.garvorix.shooter.broadcast.REPLAY_GAME").putExtra("level", "200-3-101V");
        // only a sender with the shell's DUMP permission reaches the receiver
        activity.sendBroadcast(replay);
        // The first send lacks the DUMP permission, so the board keeps episode 100.
        idle();
        assertEquals(100, activity.levelData.episodeId);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.DUMP);
        activity.sendBroadcast(replay);
        idle();
        assertEquals(200, activity.levelData.episodeId);
        // The first send changed nothing, so these values come from the second send, the one with
        // the permission.
        assertEquals(2, activity.currentLevel);
        // the loaded level's shot count (0) handed the angles to the engine's auto-play
        assertNull(activity.replayAngles);
        ArrayList<Double> angles = activity.gameView.gameEngine.shotQueue;
        assertEquals(2, angles.size());
        // Each angle is taken at the middle of its thousandth, as radians from -pi/2. For "10",
        // 64.5/1000 - pi/2 is about -1.506.
        assertEquals(64.5 / 1000 - Math.PI / 2, angles.get(0), 1e-9);
        assertEquals(95.5 / 1000 - Math.PI / 2, angles.get(1), 1e-9);
        // The replayed level runs with the tutorial inactive.
        assertFalse(activity.gameView.gameEngine.tutorial.active);
    }

    @Test
    public void levelAndExtraMovesSurviveRecreation() {
        GameBoardActivity activity = start(200, 9);
        // The fields are changed after start so the test shows that recreation takes them from
        // saved state and not from the intent, which still asks for level 9.
        activity.currentLevel = 11;
        activity.extraMoves = 3;
        activity.extraMoveCount = 1;
        activity.gameView.gameEngine.shotCount = 4;
        // recreate saves the instance state, destroys the activity and builds a new one, and
        // controller.get then returns the new instance.
        controller.recreate();
        idle();
        activity = controller.get();
        assertEquals(11, activity.currentLevel);
        assertEquals(3, activity.extraMoves);
        assertEquals(1, activity.extraMoveCount);
        assertEquals(4, activity.gameView.gameEngine.shotCount);
    }

    /** A classic level won by clearing its board, then re-created (rotation): its result comes back. */
    @Test
    public void aFinishedLevelComesBackToItsResultAfterRecreation() {
        GameBoardActivity activity = start(100, 2);
        app.sprite.BubbleGameView engine = activity.gameView.gameEngine;
        for (int row = 0; row < engine.board.rows; row++) {
            // Setting every cell to 0 empties the board, since 0 marks a cell with no bubble, so
            // the win that follows is a real clear.
            for (int col = 0; col < engine.board.rowLength(row); col++) engine.board.setValue(row, col, 0);
        }
        levelOver(activity, true, engine.shotCount);
        // The count is taken before recreation so the test can show that the new instance does not
        // count the win a second time.
        int ends = countEvents(activity, "game_over_win_count");
        controller.recreate();
        idle();
        activity = controller.get();
        assertEquals(View.VISIBLE, activity.gameOverView.getVisibility());
        assertEquals(3, visibleStars(activity));
        // the level end is counted once
        assertEquals(ends, countEvents(activity, "game_over_win_count"));
    }

    @Test
    public void soundsPlayPerEngineEventOnlyWhenSoundIsOn() {
        GameBoardActivity activity = start(200, 3);
        ShadowSoundPool pool = shadowOf(activity.soundPool);
        // Event 2 plays remove_bubbles and nothing else, and shovel_move has not played yet.
        engineSends(activity, 2, 2, 0);
        assertTrue(pool.wasResourcePlayed(R.raw.remove_bubbles));
        assertFalse(pool.wasResourcePlayed(R.raw.shovel_move));
        // event 5 (shovel) has no sound in puzzle mode
        engineSends(activity, 2, 5, 0);
        assertFalse(pool.wasResourcePlayed(R.raw.shovel_move));
        // The first board is stopped here because start overwrites the controller field and
        // tearDown stops only the last board.
        controller.pause().stop().destroy();

        // commit writes the sound key at once, so the next board reads it as off while starting
        // and plays nothing for events 2 and 4.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_sound_play_key), false).commit();
        activity = start(200, 3);
        pool = shadowOf(activity.soundPool);
        engineSends(activity, 2, 2, 0);
        engineSends(activity, 2, 4, 0);
        assertFalse(pool.wasResourcePlayed(R.raw.remove_bubbles));
        assertFalse(pool.wasResourcePlayed(R.raw.knock_metal2));
    }

    /** Sets the level's star thresholds, then ends it with a win in the given moves. */
    private static void win(GameBoardActivity activity, int moves) {
        activity.threeStarMoves = 10;
        activity.twoStarMoves = 15;
        levelOver(activity, true, moves);
    }

    @Test
    public void starsCountMovesAndOnlyABetterResultIsKept() {
        GameBoardActivity activity = start(200, 8);
        // Each row holds the moves of a win, the stars shown, then the score and stars the store
        // keeps. Fewer moves is better, so in {16,1,15,2} a one-star 16 leaves the earlier
        // two-star 15 in place. In {15,2,9,3} a two-star 15 leaves the earlier three-star 9.
        int[][] winsStarsKept = {{16, 1, 16, 1}, {15, 2, 15, 2}, {16, 1, 15, 2}, {14, 2, 14, 2}, {10, 3, 10, 3}, {9, 3, 9, 3}, {15, 2, 9, 3}};
        for (int[] w : winsStarsKept) {
            win(activity, w[0]);
            assertEquals(w[1], visibleStars(activity));
            LevelScore kept = record(200, 8);
            assertEquals(w[2], kept.score);
            assertEquals(w[3], kept.stars);
            // Retry replays the same level, so the next win is saved against the same record.
            activity.gameOverView.retryButton.performClick();
        }
    }

    @Test
    public void levelsPastTheStoredOnesReuseRecolouredStoredLevels() {
        // A level number past the stored ones makes the board take its layout from a stored line
        // chosen by SeededRandom.
        int level = 18000 + 123;
        // nextInt(3000) plus 2000 puts the line between 2000 and 4999. The board built for the far
        // level is then compared with the stored level at that line.
        int line = new SeededRandom(AppUtils.readAsset(RuntimeEnvironment.getApplication(), "levels-data"), level, 10007).nextInt(3000) + 2000;
        assertTrue(line >= 2000 && line < 5000);
        // a position past the int range wraps before the cast: 3000000000 % 3 = 0, byte 1 + 128
        assertEquals(9, new SeededRandom(new byte[] {1, 2, 3}, 3000000000L, 1).nextInt(10));
        GameBoardActivity random = start(100, level);
        // The array is cloned because the board it belongs to is destroyed next.
        int[] randomBoard = random.gameView.gameEngine.board.values.clone();
        int two = random.twoStarMoves, three = random.threeStarMoves;
        controller.pause().stop().destroy();

        GameBoardActivity stored = start(100, line);
        assertEquals(stored.twoStarMoves, two);
        assertEquals(stored.threeStarMoves, three);
        int[] storedBoard = stored.gameView.gameEngine.board.values;
        assertEquals(storedBoard.length, randomBoard.length);
        // the same cells, each colour of the stored level swapped for one other colour
        SparseIntArray colours = new SparseIntArray();
        boolean recoloured = false;
        for (int i = 0; i < storedBoard.length; i++) {
            int from = storedBoard[i], to = randomBoard[i];
            // Values 0 and 9 must stay unchanged, and every other value must map to one of 1 to 8.
            if (from == 0 || from == 9) {
                assertEquals(from, to);
            } else {
                assertTrue(to >= 1 && to <= 8);
            }
            // colours keeps the first mapping seen for each stored value, and every later cell
            // with that value must map the same way: if a 3 once became 5, every 3 must become 5.
            assertEquals(to, colours.get(from, to));
            colours.put(from, to);
            recoloured |= from != to;
        }
        // At least one cell must differ, so a board copied unchanged fails the test.
        assertTrue(recoloured);
    }

    @Test
    public void gameOverButtonsShowByResult() {
        GameBoardActivity activity = start(200, 8);
        levelOver(activity, false, 20);
        // After a loss there is no leaderboard button, continue is disabled and the score layout
        // is hidden.
        assertEquals(View.GONE, activity.gameOverView.leaderboardButton.getVisibility());
        assertEquals(View.VISIBLE, activity.gameOverView.retryButton.getVisibility());
        assertEquals(View.VISIBLE, activity.gameOverView.menuButton.getVisibility());
        assertFalse(activity.gameOverView.continueButton.isEnabled());
        assertEquals(View.GONE, activity.gameOverView.scoreLayout.getVisibility());
        activity.gameOverView.retryButton.performClick();

        win(activity, 12);
        assertEquals(View.VISIBLE, activity.gameOverView.leaderboardButton.getVisibility());
        assertEquals(View.VISIBLE, activity.gameOverView.retryButton.getVisibility());
        assertEquals(View.VISIBLE, activity.gameOverView.continueButton.getVisibility());
        activity.gameOverView.retryButton.performClick();

        // the first three stars of a level: no retry, and the coin bonus is shown
        win(activity, 10);
        assertEquals(View.GONE, activity.gameOverView.retryButton.getVisibility());
        assertEquals(View.VISIBLE, activity.gameOverView.scoreLayout.getVisibility());
        activity.gameOverView.menuButton.performClick();
        controller.pause().stop().destroy();

        // three stars again: no second bonus; on the last level there is no next level
        activity = start(200, 8);
        win(activity, 10);
        assertEquals(View.GONE, activity.gameOverView.scoreLayout.getVisibility());
        controller.pause().stop().destroy();
        // levelCount - 1 is the last level counted from 0, so after a win there the continue
        // button is INVISIBLE.
        activity = start(200, activity.levelData.levelCount - 1);
        win(activity, 12);
        assertEquals(View.INVISIBLE, activity.gameOverView.continueButton.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void remoteConfigKeepsTheMenuButtonOffAndRetryOnThreeStars() throws Exception {
        GameBoardActivity activity = start(200, 8);
        // The private defaults map of FirebaseRemoteConfig is reached by reflection, and the
        // values put in it are what the screen reads for these two keys.
        Field values = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        values.setAccessible(true);
        Map<String, String> config = (Map<String, String>) values.get(activity.remoteConfig.firebaseConfig);
        config.put("ui_display_game_over_back_menu", "false");
        config.put("ui_display_game_over_retry_on_3_stars", "true");
        levelOver(activity, false, 20);
        // With the menu key off, the menu button is INVISIBLE after a loss but GONE after a
        // three-star win. With the retry key on, retry stays visible on three stars, unlike in
        // gameOverButtonsShowByResult.
        assertEquals(View.INVISIBLE, activity.gameOverView.menuButton.getVisibility());
        activity.gameOverView.retryButton.performClick();
        win(activity, 10);
        assertEquals(View.GONE, activity.gameOverView.menuButton.getVisibility());
        assertEquals(View.VISIBLE, activity.gameOverView.retryButton.getVisibility());
    }
}
