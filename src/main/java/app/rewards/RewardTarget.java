package app.rewards;

/**
 * Marker interface with no members; CoinManager.load and ClaimBonusClickListener accept it.
 */
public interface RewardTarget
{
}
