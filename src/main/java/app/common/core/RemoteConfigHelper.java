/*
 * A thin static wrapper that passes its arguments unchanged to RemoteConfigSetup.initialize.
 */
package app.common.core;

import android.content.Context;

import app.core.RemoteConfigSetup;

/**
 * The name the menu and level selector set up remote config under.
 */
public final class RemoteConfigHelper {
    private RemoteConfigHelper() {
    }

    public static void initDefaults(Context context, boolean developerMode, int defaultsXmlId) {
        RemoteConfigSetup.initialize(context, developerMode, defaultsXmlId);
    }
}
