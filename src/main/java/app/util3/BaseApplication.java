package app.util3;

import android.app.Application;

/**
 * Base of the game's Application.
 */
public class BaseApplication extends Application {
}
