/*
 * Wraps SharedPreferences so that each key and value goes through PrefCodec, with numbers kept as
 * encoded strings. Reads decode with PrefCodec.decodeLong, and writes go through an Editor from
 * edit(), which formats the long with PrefCodec.numberFormat before encoding it.
 */
package app.util3;

import android.content.SharedPreferences;

public class PreferenceStore {
    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences preferences;

    public Editor edit() {
        return new Editor(preferences);
    }

    public boolean getBoolean(final String key, final boolean defValue) {
        // Booleans are stored as longs: true maps to 1 and false to 0, and any stored value other
        // than 1 reads as false.
        return getLong(key, defValue ? 1 : 0) == 1;
    }

    public long getLong(final String key, final long defValue) {
        final String escapedKey = PrefCodec.encode(key);
        final String value = preferences.getString(escapedKey, null);
        // A missing key returns defValue without decoding anything.
        if (value == null) {
            return defValue;
        }
        return PrefCodec.decodeLong(value);
    }

    public class Editor {
        /**
         * This only stages the change in the wrapped editor; it reaches storage once that editor
         * is committed or applied.
         */
        public Editor putLong(final String key, final long value) {
            editor.putString(
                    PrefCodec.encode(key),
                    PrefCodec.encode(PrefCodec.numberFormat.format(value)));
            return this;
        }

        private Editor(SharedPreferences preferences) {
            super();
            this.editor = preferences.edit();
        }

        public SharedPreferences.Editor editor;
    }
}
