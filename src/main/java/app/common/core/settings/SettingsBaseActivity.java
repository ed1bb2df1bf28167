/*
 * Base settings screen that loads the preference rows from XML in onCreate.
 */
package app.common.core.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garvorix.shooter.R;

/**
 * Settings screen built from the preference XML; subclasses add their own rows after it.
 */
public abstract class SettingsBaseActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so subclasses calling super first find these rows in place
        // before adding theirs.
        addPreferencesFromResource(R.xml.preferences);
    }
}
