package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import app.rewards.RewardTarget;

/**
 * Broadcasts are received but nothing is done with them.
 */
public class NotifyReceiver extends BroadcastReceiver {

	/**
	 * One Listener instance shared by all callers.
	 */
	public static final Listener listener = new Listener();

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public static class Listener implements RewardTarget {
	}


}
