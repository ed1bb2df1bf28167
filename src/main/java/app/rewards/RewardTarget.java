package app.rewards;

import android.content.Context;

/**
 * Told the time of the next daily bonus by CoinManager.load and ClaimBonusClickListener.
 */
public interface RewardTarget
{
  void schedule(Context context, long time);
}
