/*
 * Handles clicks on the game screen's buttons. The role given at construction selects the action.
 * The remove-ads role builds a dialog with two offers, one paid in coins and one paid by watching
 * a video. Each offer is wired to a listener from the rewards package, using the activity's wallet
 * and its rewarded-ad client.
 */
package board;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.game.common.coins.InsufficientCoinsClickListener;
import app.rewarded.RewardClient;
import app.rewards.CoinManager;
import app.rewards.DismissClickListener;
import app.rewards.RemoveAdsClickListener;
import app.rewards.SpendCoinsClickListener;

import com.garvorix.shooter.R;
import com.garvorix.shooter.activities.GameBoardActivity;

import java.text.NumberFormat;

/**
 * The game screen's buttons: 0 the interstitial overlay (hides it), 1 remove ads (ten ad-free
 * minutes for coins or a video), 2 restart the level, 3 the video after three stars (doubles the
 * coins).
 */
public class BoardClickListener implements View.OnClickListener {
    public final GameBoardActivity activity;
    public final int role;

    public BoardClickListener(GameBoardActivity activity, int role) {
        this.activity = activity;
        this.role = role;
    }

    @Override
    public void onClick(View view) {
        switch (role) {
            case 0:
                // The overlay hides itself: the clicked view is the one made GONE.
                view.setVisibility(View.GONE);
                break;
            case 1:
                activity.logButtonClick("top_bar_remove_ads");
                showRemoveAdsDialog();
                break;
            case 2:
                // Here the level loads before the game-over view is hidden, the reverse of the
                // game-over buttons' order.
                activity.loadLevel();
                activity.hideGameOver();
                break;
            default:
                activity.logButtonClick("rewarded_video_after_3_stars");
                // When no video is loaded, the click is only logged and nothing is shown.
                if (activity.rewardedAdManager.isLoaded()) {
                    // The reward type "reward_type_coins" with amount 5 comes back through
                    // onRewardEarned in BoardCallbacks, which adds the coins to the wallet.
                    activity.rewardedAdManager.show("3_stars_x2_coins", "reward_type_coins", 5);
                }
                break;
        }
    }

    private void showRemoveAdsDialog() {
        final CoinManager coins = activity.coinsWallet;
        final RewardClient rewarded = activity.rewardedAdManager;
        // Uses the device locale's number format, unlike the fixed US format of PrefCodec, because
        // these numbers are only displayed.
        final NumberFormat numberFormat = NumberFormat.getInstance();
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_buy_remove_ads);
        ((TextView) dialog.findViewById(R.id.textViewMinutesWithoutAds)).setText(numberFormat.format(10L));
        ((TextView) dialog.findViewById(R.id.textViewTimeWithoutAdsCost)).setText(numberFormat.format(10L));
        dialog.findViewById(R.id.buttonCancel).setOnClickListener(new DismissClickListener(coins, dialog));
        final View buyButton = dialog.findViewById(R.id.buttonBuy);
        // The price is 10 coins. With fewer coins the buy button opens the insufficient-coins
        // response instead of spending.
        if (coins.coins < 10L) {
            buyButton.setOnClickListener(new InsufficientCoinsClickListener(coins));
        } else {
            // 600000 ms is the ten minutes shown in the dialog. A fresh BoardCallbacks gets the
            // ad-free time through applyAdFreeTime, which calls the activity's disableAdsFor.
            buyButton.setOnClickListener(new SpendCoinsClickListener(coins, new BoardCallbacks(activity), 600000L, dialog));
        }
        final View watchButton = dialog.findViewById(R.id.buttonWatchVideo);
        // The video option appears only when a client exists and has an ad loaded. Otherwise its
        // button is removed from the layout.
        if (rewarded != null && rewarded.isLoaded()) {
            watchButton.setOnClickListener(new RemoveAdsClickListener(coins, rewarded, 600000L, dialog));
        } else {
            watchButton.setVisibility(View.GONE);
        }
        dialog.show();
    }
}
