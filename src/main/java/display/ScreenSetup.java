/*
 * Adds or clears FLAG_FULLSCREEN on the activity's window. It is called before the content is set,
 * so the first layout already has the right size; with false, the window shows the status bar.
 */
package display;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup done before a screen sets its content: full screen (no status bar) or not.
 */
public final class ScreenSetup {
    private ScreenSetup() {
    }

    public static void apply(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
