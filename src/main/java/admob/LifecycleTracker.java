/*
 * Counts the app's started activities to find when the app comes to the front, and keeps the
 * manager's activity field pointing at the started activity. Registered as the Application's
 * lifecycle callbacks; only the start and stop events are used.
 */
package admob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the app-open manager which of the app's activities is in front, and shows its ad when the
 * app comes to the front (its first activity starts).
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final AppOpenManager manager;
    private int startedActivities;

    public LifecycleTracker(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        manager.activity = activity;
        // The count is read before it is raised, so only a start from zero shows the ad. Example:
        // A starts (0 to 1, ad shown), then B starts (1 to 2, none); B stops (back to 1), and
        // later A stops (0).
        if (startedActivities++ == 0) {
            manager.show();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // When one activity opens another, the new one's start may already have replaced the
        // field, so the field is cleared only if it still holds the stopping activity.
        if (manager.activity == activity) {
            manager.activity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
