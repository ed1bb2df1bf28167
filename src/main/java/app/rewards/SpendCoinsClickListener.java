/*
 * Buys ad-free time on tap: charges ITEM_REMOVE_ADS_COST (10) coins, hands adFreeTime to the
 * callback and closes the dialog.
 */
package app.rewards;

import android.app.Dialog;
import android.view.View;

public class SpendCoinsClickListener implements View.OnClickListener {
    public final CoinManager coins;
    public final CoinManager.RemoveAdsCallback callback;
    public final long adFreeTime;
    public final Dialog dialog;

    public SpendCoinsClickListener(CoinManager coins, CoinManager.RemoveAdsCallback callback, long adFreeTime, Dialog dialog) {
        this.coins = coins;
        this.callback = callback;
        this.adFreeTime = adFreeTime;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // spendCoins saves the new balance and fires the coin listener before the callback runs; a
        // balance below 10 drops to 0.
        coins.spendCoins(v.getContext(), CoinManager.ITEM_REMOVE_ADS_COST, CoinManager.COIN_MEAN_REMOVE_ADS);
        callback.applyAdFreeTime(adFreeTime);
        dialog.dismiss();
    }
}
