/*
 * Shows a notification when a broadcast arrives, and schedules that broadcast through
 * AlarmManager. Listener.schedule sets an alarm whose PendingIntent targets this receiver.
 * onReceive then builds the notification, and tapping it opens the app's launch activity.
 * NOTIFICATION_ID serves both as the notification id and as the alarm's request code.
 */
package app.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import app.rewards.RewardTarget;

import com.garvorix.shooter.R;

/**
 * Posts the daily-bonus notification (id 1001) when the alarm set for the next bonus goes off.
 */
public class NotifyReceiver extends BroadcastReceiver {

	public static final int NOTIFICATION_ID = 1001;
	public static final String CHANNEL_ID = "daily_bonus";

	/**
	 * A single shared instance is enough because Listener holds no state.
	 */
	public static final Listener defaultListener = new Listener();

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification must belong to a channel, so the channel is registered before
		// the builder is created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.coins_daily_bonus_title), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// The launch intent is null when the package has no launcher activity; the notification
		// then has no tap action.
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (open != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
		}
		// Auto-cancel removes the notification once it is tapped, and posting again with the same
		// id replaces the earlier one.
		manager.notify(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.star_big_on)
				.setContentTitle(context.getString(R.string.coins_daily_bonus_title))
				.setContentText(context.getString(R.string.coins_bonus_notification_text))
				.setAutoCancel(true).build());
	}

	/**
	 * Sets the alarm that brings this receiver at the next bonus time.
	 */
	public static class Listener implements RewardTarget {
		@Override
		public void schedule(Context context, long time) {
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The same request code and intent with FLAG_UPDATE_CURRENT give one PendingIntent, so
			// a new call replaces the pending alarm rather than adding another. RTC does not wake
			// the device; the alarm is delivered when the device next wakes.
			alarms.set(AlarmManager.RTC, time, PendingIntent.getBroadcast(context, NOTIFICATION_ID,
					new Intent(context, NotifyReceiver.class),
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}


}
