/*
 * Stores a coin count and a last-bonus time as strings in the default shared preferences, through
 * a PreferenceStore the constructor wraps around them. Each setter formats the long with
 * PrefCodec.numberFormat, runs both key and value through PrefCodec.encode, and commits with
 * apply(), which writes asynchronously.
 */
package app.levelselect;

import android.content.Context;
import android.preference.PreferenceManager;

import app.util3.PrefCodec;
import app.util3.PreferenceStore;

public class CoinStore {
	
	private static final String LAST_BONUS_KEY = "COINS_LAST_BONUS";
	private static final String COINS_KEY = "COINS_COUNT";

	public PreferenceStore prefs;

	public void setCoinCount(long coins) {
		PreferenceStore.Editor editor = prefs.edit();
		editor.editor.putString(PrefCodec.encode(COINS_KEY), PrefCodec.encode(PrefCodec.numberFormat.format(coins)));
		editor.editor.apply();
	}

	public void setLastBonusTime(long bonusTime) {
		PreferenceStore.Editor editor = prefs.edit();
		editor.editor.putString(PrefCodec.encode(LAST_BONUS_KEY), PrefCodec.encode(PrefCodec.numberFormat.format(bonusTime)));
		editor.editor.apply();
	}

	public CoinStore(Context context) {
		prefs = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(context));
	}
}
