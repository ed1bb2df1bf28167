/*
 * Shows a house ad's page full screen in a WebView with JavaScript on, with a progress dialog over
 * it. The provider being shown sits in the static pendingAd. Each early exit in onCreate, and
 * every pause, calls releasePendingAd, which reports the ad finished to its manager once. The
 * close button goes to a ClickAction with code 2, and page events go to a HouseAdWebClient.
 */
package com.renribex.adapter.housead;

import clicks.ClickAction;

import com.garvorix.shooter.R;

import housead.HouseAdWebClient;

import mediation.AdManager;
import mediation.AdProvider;
import mediation.house.ads.HouseAdProvider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

public class HouseAdWebActivity extends Activity {

    public static HouseAdProvider pendingAd;

    public ProgressDialog dlg;

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            setContentView(R.layout.j_y_activity_house_ad_web);
        } catch (Throwable t) {
            t.printStackTrace();
            releasePendingAd();
            finish();
            return;
        }

        Button btn = findViewById(R.id.j_y_house_ad_close);
        btn.setOnClickListener(new ClickAction(this, 2));

        if (getIntent() == null || getIntent().getExtras() == null) {
            releasePendingAd();
            finish();
            return;
        }

        String url = getIntent().getExtras().getString("EXTRA_URL");
        if (url == null || url.isEmpty()) {
            releasePendingAd();
            finish();
            return;
        }

        // The dialog is shown once loading starts and is dismissed in onPause.
        dlg = new ProgressDialog(this);
        WebView wv = findViewById(R.id.j_y_house_ad_webview);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new HouseAdWebClient(HouseAdWebActivity.this, 0));
        wv.loadUrl(url);
        dlg.show();
    }

    /**
     * Reports the ad as finished to its manager, then clears it, so a second call does nothing.
     */
    public static void releasePendingAd() {
        if (pendingAd != null) {
            AdProvider ad = pendingAd;
            AdManager mgr = ad.manager;
            if (mgr != null) mgr.onAdFinished(ad);
            pendingAd = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
        releasePendingAd();
        // Pausing always ends the activity, so leaving it by any route counts as the ad finishing.
        if (!isFinishing())
            finish();
    }
}
