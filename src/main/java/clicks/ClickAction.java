/*
 * Closes the activity it was given when a CLOSE click arrives; clicks with any other action value
 * do nothing.
 */
package clicks;

import android.app.Activity;
import android.view.View;

/**
 * Click handler of the house-ad page. Action 2 closes the page.
 */
public class ClickAction implements View.OnClickListener {
    public static final int CLOSE = 2;

    public final Activity activity;
    public final int action;

    public ClickAction(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == CLOSE) {
            activity.finish();
        }
    }
}
