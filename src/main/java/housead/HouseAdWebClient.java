/*
 * Drives the WebView of the house-ad page. It dismisses the loading dialog once a page finishes,
 * and hands Play Store links to the store app, closing the page. On a load error it releases the
 * pending ad and closes the page. It expects its activity to be a HouseAdWebActivity and changes
 * that activity's dlg field.
 */
package housead;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renribex.adapter.housead.HouseAdWebActivity;

/**
 * Web client of the house-ad page: hides the progress dialog once the page is loaded, opens store links
 * in the store app, and closes the page when it fails to load. Only page type 0, the house ad, exists.
 */
public class HouseAdWebClient extends WebViewClient {
    public final Activity activity;
    public final int pageType;

    public HouseAdWebClient(Activity activity, int pageType) {
        this.activity = activity;
        this.pageType = pageType;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The cast fails with ClassCastException if the client is attached to any other activity.
        HouseAdWebActivity page = (HouseAdWebActivity) activity;
        // Each finished page or frame calls this; the null check and reset make sure the dialog is
        // dismissed only once.
        if (page.dlg != null) {
            page.dlg.dismiss();
            page.dlg = null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any other link loads inside the WebView, which is what returning false means.
        if (!url.startsWith("market:") && !url.startsWith("https://play.google.com/")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // The page closes whether or not a store app was found; without one the link is only
        // logged.
        activity.finish();
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The pending ad is released before the page closes, so it is not kept after a failed
        // load.
        HouseAdWebActivity.releasePendingAd();
        activity.finish();
    }
}
