/*
 * Typed getters over the shared FirebaseRemoteConfig; each reads the currently active value for a
 * key.
 */
package app.core;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Remote config values, read by key from the active values that RemoteConfigSetup.initialize set up.
 */
public class RemoteConfig {
    public FirebaseRemoteConfig firebaseConfig;

    public RemoteConfig(Context context) {
        // getInstance gives the shared instance, so every RemoteConfig, and RemoteConfigSetup,
        // works on the same values.
        firebaseConfig = FirebaseRemoteConfig.getInstance(context);
    }

    public boolean getBoolean(String key) {
        // Until fetched values are activated, the getters return the defaults set from the XML
        // resource.
        return firebaseConfig.getBoolean(key);
    }

    public long getLong(String key) {
        return firebaseConfig.getLong(key);
    }

    public String getString(String key) {
        return firebaseConfig.getString(key);
    }
}
