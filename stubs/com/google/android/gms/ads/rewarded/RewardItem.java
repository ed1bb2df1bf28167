/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardItem): the reward of a watched
 * rewarded ad; the game grants the reward it asked for.
 */
package com.google.android.gms.ads.rewarded;

/**
 * Has no getAmount or getType, unlike the real interface.
 */
public interface RewardItem {
}
