package app.game.ads;

import android.os.Bundle;

public class BannerAdListener extends c.d.b.d.a.u2bc {

    public final BaseGameActivity activity;

    public BannerAdListener(BaseGameActivity activity) {
        this.activity = activity;
    }

    /**
     * Logs ads_banner_admob_click. Failures are printed and swallowed so the callback never
     * throws.
     */
    @Override
    public void ˀ() {
        try {
            Bundle extras = new Bundle();
            activity.analytics.logEvent("ads_banner_admob_click", extras);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

}
