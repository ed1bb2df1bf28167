/*
 * Builds the settings screen on top of the base settings activity and keeps the background-theme
 * row's summary in step with its chosen value. onCreate registers this activity as a listener on
 * the default shared preferences, then adds three groups of rows to screens found by key: a
 * background-theme list on the root screen, a category of two aim-type checkboxes, and three
 * credit rows that open a link when tapped. onSharedPreferenceChanged rewrites the theme summary,
 * and onDestroy unregisters the listener that onCreate registered.
 */
package com.garvorix.shooter.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import app.common.core.settings.SettingsBaseActivity;
import app.common.core.settings.UrlClickListener;

import com.garvorix.shooter.R;

public class ShooterPreferenceActivity extends SettingsBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Built in onCreate; kept as a field so onSharedPreferenceChanged can compare keys and refresh
     * its summary.
     */
    public ListPreference backgroundThemePreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // findPreference returns null when no preference has this key, so the screen must already
        // hold a root screen under it, or addPreference below throws.
        PreferenceScreen root = (PreferenceScreen) findPreference(getString(R.string.pref_root_key));
        backgroundThemePreference = new ListPreference(this);
        backgroundThemePreference.setKey(getString(R.string.pref_background_theme_key));
        backgroundThemePreference.setTitle(R.string.pref_background_theme_title);
        backgroundThemePreference.setEntries(R.array.pref_background_theme_entries);
        backgroundThemePreference.setEntryValues(R.array.pref_background_theme_values);
        // Stored as a string, which must match one of the entry values for getEntry to find a
        // label.
        backgroundThemePreference.setDefaultValue("0");

        root.addPreference(backgroundThemePreference);
        // Called by hand so the summary shows the current choice on first display and not only
        // after a change; the listener ignores its SharedPreferences argument, so passing null is
        // harmless.
        onSharedPreferenceChanged(null, backgroundThemePreference.getKey());

        PreferenceCategory aimType = new PreferenceCategory(this);
        aimType.setTitle(R.string.pref_aim_type_category);

        // The category is attached to root before it gets children, so it already has the
        // preference manager it hands on to them.
        root.addPreference(aimType);
        aimType.addPreference(createAimTypePreference(R.string.pref_aim_type_arrow_key, R.string.pref_aim_type_arrow_title,
                R.string.enable, R.string.disable, true));
        aimType.addPreference(createAimTypePreference(R.string.pref_aim_type_shooting_trace_key, R.string.pref_aim_type_shooting_trace_title,
                R.string.enable, R.string.disable, true));

        PreferenceScreen credits = (PreferenceScreen) findPreference(getString(R.string.pref_credits_key));

        credits.addPreference(createCreditPreference(getString(R.string.pref_credits_remove_sound_key),
                getString(R.string.pref_credits_remove_sound),
                getString(R.string.pref_credits_remove_sound_info),
                getString(R.string.pref_credits_remove_sound_url)));

        credits.addPreference(createCreditPreference(getString(R.string.pref_credits_hand_pointing_key),
                getString(R.string.pref_credits_hand_pointing),
                getString(R.string.pref_credits_hand_pointing_info),
                getString(R.string.pref_credits_hand_pointing_url)));

        credits.addPreference(createCreditPreference(getString(R.string.pref_credits_confetti_lib_key),
                getString(R.string.pref_credits_confetti_lib),
                getString(R.string.pref_credits_confetti_lib_info),
                getString(R.string.pref_credits_confetti_lib_url)));

    }

    /**
     * Builds a checkbox whose summary reads summaryOnId while checked and summaryOffId while
     * unchecked; both aim-type rows pass true, so they start checked until the user changes them.
     */
    public final Preference createAimTypePreference(int keyId, int titleId, int summaryOnId, int summaryOffId, boolean defaultValue) {

        CheckBoxPreference pref = new CheckBoxPreference(this);
        pref.setKey(getString(keyId));
        pref.setTitle(titleId);
        pref.setSummaryOn(summaryOnId);
        pref.setSummaryOff(summaryOffId);
        pref.setDefaultValue(defaultValue);

        return pref;
    }

    /**
     * Unlike the aim-type rows, takes resolved strings, and stores nothing itself; tapping it is
     * handed to a UrlClickListener built for url.
     */
    public final Preference createCreditPreference(String key, String title, String info, String url) {

        Preference pref = new Preference(this);
        pref.setKey(key);
        pref.setTitle(title);
        pref.setSummary(info);
        pref.setOnPreferenceClickListener(new UrlClickListener(this, url));

        return pref;
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so no change callback reaches this activity once it is
        // being destroyed.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Reacts only to the theme key; the null check covers a callback that arrives before
        // onCreate has built the list.
        if (backgroundThemePreference != null && backgroundThemePreference.getKey().equals(key)) {

            // getEntry gives the label paired with the stored value, so the summary shows the
            // readable name rather than the raw value.
            backgroundThemePreference.setSummary(backgroundThemePreference.getEntry());
        }
    }
}
