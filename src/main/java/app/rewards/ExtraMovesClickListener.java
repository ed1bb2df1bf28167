/*
 * Buys extra moves on tap: charges ITEM_EXTRA_MOVES_COST (10) coins, which saves and notifies,
 * then passes movesBonus to the callback.
 */
package app.rewards;

import android.view.View;

public class ExtraMovesClickListener implements View.OnClickListener
{
  public final CoinManager coins;
  public final CoinManager.MovesCallback callback;
  public final int movesBonus;

  public ExtraMovesClickListener(CoinManager coins, CoinManager.MovesCallback callback, int movesBonus)
  {
    this.coins = coins;
    this.callback = callback;
    this.movesBonus = movesBonus;
  }

  @Override
  public void onClick(View v)
  {
    coins.spendCoins(v.getContext(), CoinManager.ITEM_EXTRA_MOVES_COST, CoinManager.COIN_MEAN_EXTRA_MOVES);
    // spendCoins clamps at zero, so with 4 coins this tap leaves 0 and still grants the moves.
    callback.addExtraMoves(movesBonus);
  }
}
