/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig), which no
 * registry serves. There is no server: the values are the defaults read from an XML resource
 * (<defaultsMap><entry><key/><value/></entry>...), a fetch finds nothing new, and the typed getters
 * convert the stored text the way the real library does. With no FirebaseApp, the first getInstance takes a
 * Context; getInstance() then gives that instance.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final double DEFAULT_VALUE_FOR_DOUBLE = 0.0;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** One instance per application, as the real library keeps one per app. */
    public static synchronized FirebaseRemoteConfig getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /** The instance getInstance(Context) made for the application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Remote config is not set up: no getInstance(Context) call came first");
        }
        return instance;
    }

    /** Reads the defaults map from an XML resource; done at once, as there is nothing to wait for. */
    public void setDefaultsAsync(int resourceId) {
        // Returns nothing, where the real method returns a Task<Void>; here the map is filled
        // before this call returns.
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the defaults from resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /** There is no server to fetch from, so no new values are activated. */
    public boolean fetchAndActivate() {
        Log.i(TAG, "No server: keeping the " + defaults.size() + " default values");
        // A plain boolean returned at once, where the real method returns a Task<Boolean> that
        // completes later.
        return false;
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public boolean getBoolean(String key) {
        String value = defaults.get(key);
        if (value != null && TRUE.matcher(value).matches()) {
            return true;
        }
        if (value != null && !FALSE.matcher(value).matches()) {
            Log.w(TAG, "Value for " + key + " is not a boolean: " + value);
        }
        return DEFAULT_VALUE_FOR_BOOLEAN;
    }

    public long getLong(String key) {
        String value = defaults.get(key);
        try {
            return value != null ? Long.parseLong(value.trim()) : DEFAULT_VALUE_FOR_LONG;
        } catch (NumberFormatException e) {
            Log.w(TAG, "Value for " + key + " is not a long: " + value);
            return DEFAULT_VALUE_FOR_LONG;
        }
    }

    public double getDouble(String key) {
        String value = defaults.get(key);
        try {
            return value != null ? Double.parseDouble(value.trim()) : DEFAULT_VALUE_FOR_DOUBLE;
        } catch (NumberFormatException e) {
            Log.w(TAG, "Value for " + key + " is not a double: " + value);
            return DEFAULT_VALUE_FOR_DOUBLE;
        }
    }
}
