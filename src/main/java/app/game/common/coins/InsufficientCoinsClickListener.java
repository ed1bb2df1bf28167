/*
 * Buy button handler used when the balance is too low; it only shows a message.
 */
package app.game.common.coins;

import android.view.View;
import android.widget.Toast;

import app.rewards.CoinManager;

import com.garvorix.shooter.R;

/**
 * Buy button when the balance is below the price: tells the user, spends nothing.
 */
public class InsufficientCoinsClickListener implements View.OnClickListener {
    public final CoinManager coins;

    public InsufficientCoinsClickListener(CoinManager coins) {
        this.coins = coins;
    }

    @Override
    public void onClick(View v) {
        // The current balance is formatted into the message.
        Toast.makeText(v.getContext(), v.getContext().getString(R.string.coins_not_enough, coins.coins),
                Toast.LENGTH_SHORT).show();
    }
}
