package app.core;

import android.content.Context;

/**
 * The name callers use to set up remote config (RemoteConfig.initialize).
 */
public class RemoteConfigSetup extends RemoteConfig {
    public RemoteConfigSetup(Context context) {
        super(context);
    }
}
