/*
 * Reads the last rating-request time and the request count from the default shared preferences at
 * construction and sets ratingEnabled from them. ReviewInfoListener stores a fetched ReviewInfo in
 * reviewInfo.
 */
package app.rewards;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

public class RatingPrompter {
    public static final String TAG = "\u02ca";

    public final Activity context;
    public ReviewInfo reviewInfo;
    public ReviewManager reviewManager;

    public long requestCalls;
    public boolean ratingEnabled;

    public RatingPrompter(Activity activity) {
        this.context = activity;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A value of -1 marks a missing key, which turns ratingEnabled on.
        long lastCheckTime = prefs.getLong("PREF_LAST_RATING_REQUEST", -1);
        requestCalls = prefs.getLong("PREF_RATING_REQUEST_CALLS", 0);
        // The 30-day window is 1000L*60*60*24*30 = 2,592,000,000 ms, beyond int range, so the L
        // keeps the product long.
        long currentTime = System.currentTimeMillis();

        // Prompt at most once every 30 days.
        ratingEnabled = lastCheckTime == -1 || lastCheckTime + 1000L * 60 * 60 * 24 * 30 < currentTime;
    }
}
