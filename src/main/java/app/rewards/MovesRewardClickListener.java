/*
 * On tap, passes the "extra_moves" and "reward_type_moves" keys with the move count to
 * RewardClient.show; the CoinManager argument is not kept.
 */
package app.rewards;

import android.view.View;

import app.rewarded.RewardClient;

public class MovesRewardClickListener implements View.OnClickListener
{
  public final RewardClient rewardHelper;
  public final int moves;

  public MovesRewardClickListener(CoinManager coins, RewardClient rewardHelper, int moves)
  {
    this.rewardHelper = rewardHelper;
    this.moves = moves;
  }

  @Override
  public void onClick(View v)
  {
    rewardHelper.show("extra_moves", "reward_type_moves", moves);
  }
}
