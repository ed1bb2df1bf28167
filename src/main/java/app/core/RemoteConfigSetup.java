/*
 * Prepares the shared remote config once at start-up; readers then use RemoteConfig.
 */
package app.core;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Sets up remote config: the defaults from an XML resource, then a fetch and activation of the
 * remote values.
 */
public final class RemoteConfigSetup {
    private RemoteConfigSetup() {
    }

    public static void initialize(Context context, boolean developerMode, int defaultsXmlId) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance(context);
        // Both calls are asynchronous and not awaited, so reads made right after initialize may
        // still return defaults, or the library's own defaults if the XML has not been applied
        // yet.
        config.setDefaultsAsync(defaultsXmlId);
        config.fetchAndActivate();
    }
}
