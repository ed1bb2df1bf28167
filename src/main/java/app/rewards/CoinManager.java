/*
 * Holds the coin balance and the last daily-bonus time in memory and mirrors them to CoinStore, so
 * load must run first to read both values. addCoins and spendCoins change the balance, log a
 * Firebase Analytics earn or spend event and then call save. save writes the count and then tells
 * the listener. nextBonusTime derives the next bonus moment from lastBonusTime.
 */
package app.rewards;

import android.content.Context;
import android.os.Bundle;

import app.levelselect.CoinStore;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CoinManager
{
  /**
   * 86,400,000 ms, which still fits in an int.
   */
  private static final int MILLISECONDS_IN_DAY = 1000 * 60 * 60 * 24;
  public static final int DAILY_BONUS_COINS = 5;
  public static final int ITEM_EXTRA_MOVES_COST = 10;
  public static final int ITEM_REMOVE_ADS_COST = 10;

  public static final String COIN_MEAN_EXTRA_MOVES = "extra_moves";
  public static final String COIN_MEAN_REMOVE_ADS = "remove_ads";

  /**
   * Balance, kept at zero or above by spendCoins.
   */
  public long coins;
  public long lastBonusTime;
  public CoinListener listener;

  public CoinManager()
  {

  }

  /**
   * A stored -1 marks a missing key: first run seeds 50 coins, stamps the current time as the last
   * bonus and has the target remind of the next one.
   */
  public void load(Context context, RewardTarget target)
  {
    CoinStore store = null;
    try
    {
      store = new CoinStore(context);
      coins = store.prefs.getLong("COINS_COUNT", -1L);
      lastBonusTime = store.prefs.getLong("COINS_LAST_BONUS", -1L);
      if (coins == -1)
      {
        coins = 50;
        store.setCoinCount(coins);
      }
      if (lastBonusTime == -1)
      {
        lastBonusTime = System.currentTimeMillis();
        store.setLastBonusTime(lastBonusTime);

        target.schedule(context, nextBonusTime());
      }
    } catch (Throwable e)
    {
      // Failures are swallowed; fields already read keep their values and any later steps are
      // skipped.
      if (store != null) store.prefs = null;
    }
  }

  public void spendCoins(Context context, int count, String coinMean)
  {
    coins -= count;
    // The balance cannot go negative here: 7 coins minus 10 gives 0.
    if (coins < 0) coins = 0;

    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coin");
    bundle.putString("spend_type", coinMean);
    bundle.putInt(FirebaseAnalytics.Param.VALUE, CoinManager.ITEM_EXTRA_MOVES_COST);
    analytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);

    save(context);
  }

  public void addCoins(Context context, int count)
  {
    coins += count;

    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coin");
    bundle.putString("earn_type", "daily_bonus");
    bundle.putInt(FirebaseAnalytics.Param.VALUE, count);
    analytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, bundle);

    save(context);
  }

  public long nextBonusTime()
  {
    // Long addition: a claim at t ms makes the next bonus due at t + 86,400,000.
    return lastBonusTime + MILLISECONDS_IN_DAY;
  }

  public final void save(Context context)
  {
    CoinStore store = null;
    try
    {
      store = new CoinStore(context);
      store.setCoinCount(coins);
    } catch (Throwable e)
    {
      if (store != null) store.prefs = null;
    }
    // The listener is told even when the write above failed, and it receives the in-memory
    // balance.
    if (listener != null) listener.onCoinChange(coins);
  }

  /**
   * ExtraMovesClickListener passes its move bonus to this callback after charging coins.
   */
  public interface MovesCallback
  {
    void addExtraMoves(int moves);
  }

  public interface RemoveAdsCallback
  {
    void applyAdFreeTime(long freeTime);
  }

  public interface CoinListener
  {
    void onCoinChange(long coins);
  }

}
