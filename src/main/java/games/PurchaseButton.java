/*
 * A FrameLayout that is its own click listener: each click reads a flag from the default shared
 * preferences and shows a short toast. The message is "owned" when the flag is true and
 * "unavailable" otherwise. No purchase flow starts.
 */
package games;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.util3.PreferenceStore;

import com.garvorix.shooter.R;

/**
 * The "remove ads" purchase offer shown in the game-over view on limited devices. There is no
 * billing code: a click tells whether the purchase is owned (the iap_purchased_remove_ads flag,
 * which nothing sets) and otherwise that purchases are not available.
 */
public class PurchaseButton extends FrameLayout implements View.OnClickListener {
    public PurchaseButton(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With the flag absent, the default false is used, so the toast says purchases are
        // unavailable.
        boolean purchased = new PreferenceStore(prefs).getBoolean("iap_purchased_remove_ads", false);
        Toast.makeText(getContext(), purchased ? R.string.purchase_owned : R.string.purchase_unavailable,
                Toast.LENGTH_SHORT).show();
    }
}
