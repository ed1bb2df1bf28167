/*
 * Handles a tap on the daily-bonus button. It credits 5 coins through CoinManager.addCoins, then
 * records and persists the claim time. It cancels the bonus notification, hands the next bonus
 * time (claim plus one day) to the RewardTarget and closes the dialog.
 */
package app.rewards;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import app.game.GameSettings;
import app.levelselect.CoinStore;
import app.receiver.NotifyReceiver;

public class ClaimBonusClickListener implements View.OnClickListener
{
  public final CoinManager coins;
  public final RewardTarget target;
  public final Dialog dialog;

  public ClaimBonusClickListener(CoinManager coins, RewardTarget target, Dialog dialog)
  {
    this.coins = coins;
    this.target = target;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v)
  {
    coins.addCoins(v.getContext(), CoinManager.DAILY_BONUS_COINS);

    // Store the time of the claimed bonus
    Context context = v.getContext();
    // The time is stamped before scheduling, so nextBonusTime counts one day from this claim.
    coins.lastBonusTime = System.currentTimeMillis();
    CoinStore store = null;
    try
    {
      store = new CoinStore(context);
      store.setLastBonusTime(coins.lastBonusTime);
    }
    catch (Throwable e)
    {
      // A failed write is swallowed; the in-memory time still drives the schedule below.
      if (store != null) store.prefs = null;
    }

    ((NotificationManager) v.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NotifyReceiver.NOTIFICATION_ID);
    target.schedule(context, coins.nextBonusTime());
    new GameSettings(v.getContext());
    dialog.dismiss();
  }
}
