/*
 * Adds nothing to RemoteConfig; it reads from the same shared config instance.
 */
package app.common.core;

import android.content.Context;

import app.core.RemoteConfig;

/**
 * The name the menu and level selector read remote config values under.
 */
public class RemoteConfigReader extends RemoteConfig {
    public RemoteConfigReader(Context context) {
        super(context);
    }
}
