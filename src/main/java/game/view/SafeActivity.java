/*
 * Activity base whose startActivityForResult catches a NullPointerException thrown by the launch
 * and prints its stack trace, so the activity keeps running.
 */
package game.view;

import android.content.Intent;

import app.base.BaseActivity;
import app.util.SignInCallback;

public abstract class SafeActivity extends BaseActivity implements SignInCallback {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
