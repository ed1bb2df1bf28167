/*
 * Builds the Google Play listing URL for this app's package. When a source is given, it adds a
 * referrer whose utm parameters are URL-encoded, so they stay inside that single value.
 */
package app.util3;

import android.content.Context;

import common.text.MessageFormatter;

public class StoreLinks {
	public static String storePageUrl(Context context, String sourceString, String mediumString, String campaignString) {
		final String pkg = context.getApplicationContext().getPackageName();
		if (sourceString == null) {
			return MessageFormatter.concat(
					"https://play.google.com/store/apps/details?id=",
					pkg);
		}
		// "%%" in the format gives a literal "%", so "%%3D" becomes "%3D" for = and "%%26" becomes
		// "%26" for &.
		return String.format(
				"https://play.google.com/store/apps/details?id=%s" +
						"&referrer=utm_source%%3D%s%%26utm_medium%%3D%s%%26utm_campaign%%3D%s",
				pkg, sourceString, mediumString, campaignString);
	}
}
