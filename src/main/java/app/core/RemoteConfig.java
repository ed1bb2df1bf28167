package app.core;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Remote config values. initialize sets the defaults from an XML resource and fetches and activates
 * the remote values; an instance reads the active values by key.
 */
public class RemoteConfig {
    public FirebaseRemoteConfig firebaseConfig;

    public RemoteConfig(Context context) {
        firebaseConfig = FirebaseRemoteConfig.getInstance(context);
    }

    public static void initialize(Context context, boolean developerMode, int defaultsXmlId) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance(context);
        config.setDefaultsAsync(defaultsXmlId);
        config.fetchAndActivate();
    }

    public boolean getBoolean(String key) {
        return firebaseConfig.getBoolean(key);
    }

    public long getLong(String key) {
        return firebaseConfig.getLong(key);
    }

    public String getString(String key) {
        return firebaseConfig.getString(key);
    }
}
