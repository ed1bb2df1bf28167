/*
 * Robolectric tests of the game screen's ads and rating prompt, started at a level through
 * CoinsTest.start. Interstitials come on every third showInterstitialIfReady call, AdMob's first
 * and the house page once its delay is over. The tests also cover the banner click event, the
 * loaded rewarded video, no ads below level 3 or after the remove-ads purchase, and the review
 * request on the fourth win. Analytics events are counted by name and compared as before and after
 * deltas.
 */
package app.game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;

import app.rewards.CoinsTest;
import app.rewards.RatingPrompter;
import app.util3.PreferenceStore;

import com.garvorix.shooter.R;
import com.garvorix.shooter.gui.GameBoardActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renribex.adapter.housead.HouseAdWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Ads on the game screen (stand-ins that show nothing) and the rating prompt. A portrait phone, so
 * banners show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts the logged analytics events with exactly this name; other events are ignored.
     */
    private static int count(FirebaseAnalytics analytics, String event) {
        int n = 0;
        for (Pair<String, Bundle> e : analytics.events) {
            if (e.first.equals(event)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void interstitialEveryThirdScreenThenTheHouseAdPage() {
        // first run three days ago, so the house ad's initial delay is over
        app.getSharedPreferences("HouseAds", 0).edit().putLong("PREF_FIRST_RUN", System.currentTimeMillis() - 3 * 86400000L).commit();
        // Level 5 is above the ad minimum, so the screen starts with its providers registered.
        GameBoardActivity activity = CoinsTest.start(5).get();
        FirebaseAnalytics analytics = activity.analytics;
        int shown = count(analytics, "ads_interstitial_admob_shown");
        assertFalse(activity.showInterstitialIfReady());
        assertFalse(activity.showInterstitialIfReady());
        // Only the third call shows an ad; the first two return false.
        assertTrue(activity.showInterstitialIfReady());
        assertEquals(shown + 1, count(analytics, "ads_interstitial_admob_shown"));
        // The black cover is hidden again once the AdMob ad has been shown.
        assertEquals(View.GONE, activity.blackScreenView.getVisibility());

        // The AdMob ad is used up; three screens on, the house ad is next.
        assertFalse(activity.showInterstitialIfReady());
        assertFalse(activity.showInterstitialIfReady());
        // The same three-call rhythm applies, but AdMob holds no ad, so the house page opens
        // instead.
        assertTrue(activity.showInterstitialIfReady());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(HouseAdWebActivity.class.getName(), page.getComponent().getClassName());
        // The black cover stays up while the house page is open.
        assertEquals(View.VISIBLE, activity.blackScreenView.getVisibility());

        // The page activity is built from the very intent the game started, as the system would
        // deliver it.
        ActivityController<HouseAdWebActivity> web = Robolectric.buildActivity(HouseAdWebActivity.class, page).setup();
        WebView webView = web.get().findViewById(R.id.j_y_house_ad_webview);
        assertEquals(page.getStringExtra("EXTRA_URL"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.getStringExtra("EXTRA_URL").contains("ref=com.garvorix.shooter"));
        int closed = count(analytics, "ads_interstitial_house_closed");
        web.get().findViewById(R.id.j_y_house_ad_close).performClick();
        // Pausing after the close click runs the page's lifecycle to the point where it is
        // finishing and has reported back.
        web.pause();
        assertTrue(web.get().isFinishing());
        assertEquals(closed + 1, count(analytics, "ads_interstitial_house_closed"));
        assertEquals(View.GONE, activity.blackScreenView.getVisibility());
        // Closing the page also clears the static provider reference.
        assertNull(HouseAdWebActivity.pendingAd);
    }

    @Test
    public void noHouseAdInTheFirstTwoDays() {
        // No PREF_FIRST_RUN is written here, so the house ad's initial delay is not over.
        GameBoardActivity activity = CoinsTest.start(5).get();
        for (int screen = 1; screen <= 6; screen++) {
            activity.showInterstitialIfReady();
        }
        // an interstitial every third screen, the AdMob one both times: no house ad page yet
        assertEquals(2, count(activity.analytics, "ads_interstitial_admob_shown"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bannerLogsItsClickAndRewardedVideoLoads() {
        GameBoardActivity activity = CoinsTest.start(5).get();
        assertNotNull(activity.adView);
        // The banner sits directly inside the layout's adView container.
        assertSame(activity.findViewById(R.id.adView), activity.adView.getParent());
        int clicks = count(activity.analytics, "ads_banner_admob_click");
        activity.adView.performClick();
        assertEquals(clicks + 1, count(activity.analytics, "ads_banner_admob_click"));
        // The rewarded video is already loaded once setup and the looper idle have finished.
        assertTrue(activity.rewardedVideo.isLoaded());
    }

    @Test
    public void noAdsBelowTheMinimumLevelOrOncePaid() {
        // Level 2 is below the ad minimum: no banner, no video, no providers.
        GameBoardActivity early = CoinsTest.start(2).get();
        assertNull(early.adView);
        assertNull(early.rewardedVideo);
        assertTrue(early.adManager.providers.isEmpty());
        assertEquals(View.INVISIBLE, early.topBar.removeAdsButton.getVisibility());

        // Only a purchase sets this flag; no code of the game does.
        PreferenceStore.Editor editor = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(app)).edit();
        editor.putLong("iap_purchased_remove_ads", 1);
        // PreferenceStore.Editor exposes the underlying editor, and commit writes at once, so the
        // next start reads the flag.
        editor.editor.commit();
        GameBoardActivity paid = CoinsTest.start(5).get();
        assertNull(paid.adView);
        assertNull(paid.rewardedVideo);
        assertTrue(paid.adManager.providers.isEmpty());
        // Four calls, more than one three-call round, all return false.
        for (int i = 0; i < 4; i++) {
            assertFalse(paid.showInterstitialIfReady());
        }
    }

    @Test
    public void winsAskForAReviewOnTheFourthCallThenWaitThirtyDays() {
        GameBoardActivity activity = CoinsTest.start(5).get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Three wins only count up the calls; PREF_LAST_RATING_REQUEST stays absent, read here as
        // -1.
        for (int i = 0; i < 3; i++) {
            activity.showGameOver(true, activity.threeStarMoves, true);
        }
        assertEquals(3, prefs.getLong("PREF_RATING_REQUEST_CALLS", 0));
        assertEquals(-1, prefs.getLong("PREF_LAST_RATING_REQUEST", -1));

        long before = System.currentTimeMillis();
        // The fourth win asks for the review, stamps the time and resets the count to 0.
        activity.showGameOver(true, activity.threeStarMoves, true);
        assertTrue(prefs.getLong("PREF_LAST_RATING_REQUEST", -1) >= before);
        assertEquals(0, prefs.getLong("PREF_RATING_REQUEST_CALLS", -1));
        assertFalse(activity.ratingHelper.ratingEnabled);
        // With rating now disabled, a further win leaves the count at 0.
        activity.showGameOver(true, activity.threeStarMoves, true);
        assertEquals(0, prefs.getLong("PREF_RATING_REQUEST_CALLS", -1));

        // The next prompt waits thirty days.
        long day = 24 * 60 * 60 * 1000L;
        // After 29 days the prompt stays off; after 31 it is on again, so the wait lies between
        // the two.
        prefs.edit().putLong("PREF_LAST_RATING_REQUEST", System.currentTimeMillis() - 29 * day).commit();
        assertFalse(new RatingPrompter(activity).ratingEnabled);
        prefs.edit().putLong("PREF_LAST_RATING_REQUEST", System.currentTimeMillis() - 31 * day).commit();
        assertTrue(new RatingPrompter(activity).ratingEnabled);
    }
}
