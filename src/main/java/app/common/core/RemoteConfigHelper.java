package app.common.core;

import android.content.Context;

import app.core.RemoteConfig;

/**
 * The name the menu and level selector set up remote config under.
 */
public class RemoteConfigHelper extends RemoteConfig {
    public RemoteConfigHelper(Context context) {
        super(context);
    }

    public static void initDefaults(Context context, boolean developerMode, int defaultsXmlId) {
        initialize(context, developerMode, defaultsXmlId);
    }
}
