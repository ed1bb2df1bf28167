/*
 * Logs an analytics event when an AdMob banner is clicked; any logging failure is printed and
 * swallowed so it does not escape the ad callback.
 */
package app.game.ads;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

public class BannerAdListener extends AdListener {

    public final BaseGameActivity activity;

    public BannerAdListener(BaseGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClicked() {
        try {
            Bundle extras = new Bundle();
            activity.analytics.logEvent("ads_banner_admob_click", extras);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
