/*
 * Robolectric tests of the coin economy on the game screen. The wallet starts at 50 coins and is
 * reloaded from storage to prove that changes persist. The daily bonus dialog comes 24 hours after
 * the last claim, and claiming it schedules an alarm whose receiver posts the bonus notification.
 * The tests also cover the first three-star bonus and its video doubling, extra moves bought for
 * 10 coins or by video, and ten ad-free minutes bought for 10 coins, with a stored deadline more
 * than ten minutes ahead ignored.
 */
package app.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import app.levelselect.CoinStore;
import app.receiver.NotifyReceiver;
import app.util3.PreferenceStore;

import com.garvorix.shooter.R;
import com.garvorix.shooter.gui.GameBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Coins on the game screen: balance, daily bonus, three-star bonus, extra moves and remove-ads time.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    /**
     * 86400000 ms, one day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the game screen the way the level selector does. Ads show from level 3 on. */
    public static ActivityController<GameBoardActivity> start(int level) {
        // Episode 100 and the level travel as the same extras the level selector sends; only the
        // level decides whether ads appear.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameBoardActivity.class)
                .putExtra("PARAM_EXTRA_EPISODE", 100).putExtra("PARAM_EXTRA_LEVEL", level);
        ActivityController<GameBoardActivity> controller = Robolectric.buildActivity(GameBoardActivity.class, intent).setup();
        // Idling the main looper runs posted work, such as dialogs and loads, before the test
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Reads the balance the top bar shows, to check that the display follows the wallet.
     */
    static String coinsShown(GameBoardActivity activity) {
        return ((TextView) activity.topBar.findViewById(R.id.coins_text)).getText().toString();
    }

    @Test
    public void firstStartShowsItsCoinsAndTheDailyBonusWhenDue() {
        ActivityController<GameBoardActivity> controller = start(0);
        GameBoardActivity activity = controller.get();
        // With empty preferences the wallet holds 50, and no bonus is due on the first start.
        assertEquals(50, activity.coinWallet.coins);
        assertEquals("50", coinsShown(activity));
        assertNull(ShadowDialog.getLatestDialog());

        // A day and a minute after the last bonus, the next resume offers it.
        new CoinStore(app).setLastBonusTime(System.currentTimeMillis() - DAY - 60000);
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The daily bonus is worth 5 coins.
        assertEquals("5", ((TextView) dialog.findViewById(R.id.textViewBonusValue)).getText().toString());

        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.buttonBonusCollect).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(55, activity.coinWallet.coins);
        assertEquals("55", coinsShown(activity));

        // Claimed: kept, not offered again, and the reminder is set for the next bonus.
        CoinManager reloaded = new CoinManager();
        reloaded.load(app, NotifyReceiver.defaultListener);
        assertEquals(55, reloaded.coins);
        assertTrue(reloaded.lastBonusTime >= before);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The reminder alarm fires exactly at nextBonusTime, one day after the claim.
        assertEquals(reloaded.nextBonusTime(), alarm.triggerAtTime);
        // The reset forgets the old dialog, so a null latest dialog means the resume offered none.
        ShadowDialog.reset();
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());

        // The alarm brings the receiver, which posts the daily-bonus notification.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new NotifyReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1001));
    }

    @Test
    public void bonusIsDueOneDayAfterTheLastClaim() {
        CoinManager coins = new CoinManager();
        coins.load(app, NotifyReceiver.defaultListener);
        // The next bonus is due exactly one day after the last claim.
        assertEquals(coins.lastBonusTime + DAY, coins.nextBonusTime());

        // A claim one minute short of a day ago is not yet due, so starting shows no dialog.
        new CoinStore(app).setLastBonusTime(System.currentTimeMillis() - DAY + 60000);
        start(0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void spendingClampsAtZeroAndEarningAdds() {
        CoinManager coins = new CoinManager();
        coins.load(app, NotifyReceiver.defaultListener);
        // 50 minus 10 leaves 40.
        coins.spendCoins(app, 10, CoinManager.COIN_MEAN_EXTRA_MOVES);
        assertEquals(40, coins.coins);
        coins.coins = 4;
        coins.spendCoins(app, 10, CoinManager.COIN_MEAN_REMOVE_ADS);
        // Spending 10 from 4 stops at 0 rather than going negative.
        assertEquals(0, coins.coins);
        coins.addCoins(app, 5);
        CoinManager reloaded = new CoinManager();
        reloaded.load(app, NotifyReceiver.defaultListener);
        // Adding 5 to 0 gives 5, and the reload shows it was saved.
        assertEquals(5, reloaded.coins);
    }

    @Test
    public void firstThreeStarClearGivesFiveCoinsAndAVideoForFiveMore() {
        GameBoardActivity activity = start(5).get();
        activity.showGameOver(true, activity.threeStarMoves, true);
        // The first three-star clear of the level adds 5 to the starting 50.
        assertEquals(55, activity.coinWallet.coins);
        assertEquals(View.VISIBLE, activity.rewardBonusButton.getVisibility());

        activity.rewardBonusButton.performClick();
        // The bonus video adds 5 more, here granted at once on the click.
        assertEquals(60, activity.coinWallet.coins);
        assertEquals("60", coinsShown(activity));

        // A second three-star clear of the same level gives nothing.
        activity.showGameOver(true, activity.threeStarMoves, true);
        assertEquals(60, activity.coinWallet.coins);
        // A repeat three-star clear pays nothing and hides the video button.
        assertEquals(View.GONE, activity.rewardBonusButton.getVisibility());
    }

    @Test
    public void lostLevelBuysOrWatchesForExtraMoves() {
        ActivityController<GameBoardActivity> controller = start(5);
        GameBoardActivity activity = controller.get();
        // The size of the extra-moves grant comes from the level type.
        int moves = activity.levelData.levelType.extraMoves();

        activity.showGameOver(false, 30, true);
        assertEquals(View.VISIBLE, activity.extraMovesView.getVisibility());
        activity.extraMovesView.getBuyButton().performClick();
        // Buying costs 10 coins, adds the moves and closes the game-over view.
        assertEquals(40, activity.coinWallet.coins);
        assertEquals(moves, activity.extraMoves);
        assertEquals(View.GONE, activity.gameOverView.getVisibility());

        activity.showGameOver(false, 30, true);
        assertEquals(View.VISIBLE, activity.extraMovesView.getWatchButton().getVisibility());
        // The video path costs no coins.
        activity.extraMovesView.getWatchButton().performClick();
        // The video covers the screen; the moves are added when the game comes back.
        assertEquals(moves, activity.extraMoves);
        controller.pause().resume();
        assertEquals(40, activity.coinWallet.coins);
        // Resuming grants the watched moves, doubling the total, and the coins stay at 40.
        assertEquals(2 * moves, activity.extraMoves);
        assertEquals(View.GONE, activity.gameOverView.getVisibility());
        // Granted once: the next resume adds nothing.
        controller.pause().resume();
        // A later resume adds nothing, so the grant is paid only once.
        assertEquals(2 * moves, activity.extraMoves);
    }

    @Test
    public void tooFewCoinsBuyNothing() {
        // Five coins is less than the 10 that either purchase costs.
        new CoinStore(app).setCoinCount(5);
        GameBoardActivity activity = start(5).get();
        activity.showGameOver(false, 30, true);
        activity.extraMovesView.getBuyButton().performClick();
        assertEquals("Not enough coins: you have 5", ShadowToast.getTextOfLatestToast());
        assertEquals(5, activity.coinWallet.coins);
        // The failed purchase leaves both the coins and the moves unchanged.
        assertEquals(0, activity.extraMoves);

        activity.topBar.removeAdsButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonBuy).performClick();
        assertEquals(5, activity.coinWallet.coins);
        // Without enough coins the remove-ads purchase does nothing, and ads stay allowed.
        assertTrue(activity.isAdCooldownOver());

        // Below level 3 no video is offered, so the offer is not shown at all.
        GameBoardActivity noAds = start(0).get();
        noAds.showGameOver(false, 30, true);
        // At level 0 no video is offered, so the offer view stays hidden.
        assertEquals(View.GONE, noAds.extraMovesView.getVisibility());
    }

    @Test
    public void removeAdsBuysTenAdFreeMinutesThatTheNextScreenKeeps() {
        GameBoardActivity activity = start(5).get();
        assertEquals(View.VISIBLE, activity.topBar.removeAdsButton.getVisibility());
        activity.topBar.removeAdsButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.buttonBuy).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(40, activity.coinWallet.coins);
        // The purchase costs 10 coins and moves the deadline at least 600000 ms, ten minutes, past
        // the click.
        assertTrue(activity.gameSettings.timeWithoutAds >= before + 600000L);
        assertEquals(View.INVISIBLE, activity.topBar.removeAdsButton.getVisibility());

        GameBoardActivity next = start(5).get();
        // A new screen reads the stored deadline, so it keeps the ad-free time and the hidden
        // button.
        assertFalse(next.isAdCooldownOver());
        assertEquals(View.INVISIBLE, next.topBar.removeAdsButton.getVisibility());
        for (int i = 0; i < 5; i++) {
            // Five calls, more than one interstitial round, all return false.
            assertFalse(next.showInterstitialIfReady());
        }

        // The video gives the same time without coins.
        next.gameSettings.timeWithoutAds = 0;
        next.topBar.removeAdsButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonWatchVideo).performClick();
        // The video grants the ad-free time while leaving the 40 coins untouched.
        assertEquals(40, next.coinWallet.coins);
        assertFalse(next.isAdCooldownOver());
    }

    @Test
    public void adFreeDeadlineCountsOnlyUpToTenMinutesAhead() {
        long now = System.currentTimeMillis();
        assertTrue(startWithAdFreeUntil(now - 1000).isAdCooldownOver());
        // A deadline one second past means ads are back; one nine minutes ahead still holds.
        assertFalse(startWithAdFreeUntil(now + 9 * 60000).isAdCooldownOver());
        // A deadline more than ten minutes ahead was not set by the game: ads show again.
        GameBoardActivity tooFar = startWithAdFreeUntil(now + DAY);
        assertTrue(tooFar.isAdCooldownOver());
        // A deadline a day ahead counts as over, and the remove-ads button shows again.
        assertEquals(View.VISIBLE, tooFar.topBar.removeAdsButton.getVisibility());
    }

    private GameBoardActivity startWithAdFreeUntil(long time) {
        PreferenceStore.Editor editor = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(app)).edit();
        // The deadline is committed before the screen starts, so the new screen reads it on
        // creation.
        editor.putLong("PREF_TIME_WITHOUT_ADS_KEY", time);
        editor.editor.commit();
        return start(5).get();
    }
}
