/*
 * On tap, passes the "remove_ads" and "reward_type_remove_ads" keys and the amount to
 * RewardClient.show, then dismisses the dialog.
 */
package app.rewards;

import android.app.Dialog;
import android.view.View;

import app.rewarded.RewardClient;

public class RemoveAdsClickListener implements View.OnClickListener
{
  public final RewardClient rewardHelper;
  public final long amount;
  public final Dialog dialog;

  public RemoveAdsClickListener(CoinManager coins, RewardClient rewardHelper, long amount, Dialog dialog)
  {
    this.rewardHelper = rewardHelper;
    this.amount = amount;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v)
  {
    // The cast keeps only the low 32 bits, so amount must fit in an int.
    rewardHelper.show("remove_ads", "reward_type_remove_ads", (int) amount);
    dialog.dismiss();
  }
}
