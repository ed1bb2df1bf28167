/*
 * A separate type for the extra-moves offer; its behaviour is inherited unchanged.
 */
package app.game.common.coins;

import app.rewards.CoinManager;

/**
 * Buy button of the extra-moves offer when the balance is below the price.
 */
public class InsufficientCoinsMovesClickListener extends InsufficientCoinsClickListener {
    public InsufficientCoinsMovesClickListener(CoinManager coins) {
        super(coins);
    }
}
