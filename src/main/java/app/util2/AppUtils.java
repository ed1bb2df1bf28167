/*
 * Static helpers that read a whole asset into bytes, get the app label and the first install time,
 * test a string for emptiness and split a string on a literal separator.
 */
package app.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class AppUtils {
	public static byte[] readAsset(Context context, String name) {
		byte[] bytes = null;
		BufferedInputStream is = null;
		try {
			is = new BufferedInputStream(context.getAssets().open(name));
			// available() is taken as the full asset size, and one read must fill the array. A
			// short read becomes an IOException and then, like any I/O failure, a
			// RuntimeException.
			bytes = new byte[is.available()];
			int readed = is.read(bytes);

			if(readed != bytes.length)
				throw new IOException("Missing data, read byte: " + readed);
		} catch (IOException e) {
			throw new RuntimeException("Failed loading asset" + name, e);
		} finally {
			if(is != null) try {
				is.close();
			} catch (IOException e) {}
		}
		return bytes;
	}
	public static String getAppName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// labelRes is 0 when the label is not a resource, and in that case the raw
		// nonLocalizedLabel is used.
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	public static long installTime(Context context) {
		Context appContext = context.getApplicationContext();
		PackageManager manager = appContext.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
			return info.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// -1 signals that the package info lookup failed.
		return -1;
	}
	
	public static boolean isEmpty(String str) {
		return str == null ? true : str.equals("");
	}
	
	/**
	 * Keeps empty pieces: "a,,b" split on "," gives [a, "", b], and "a," gives [a, ""] because pos
	 * equals the length after the last match. An empty source gives one empty string.
	 */
	public static String[] split(String source, String separator) {
		ArrayList<String> list = new ArrayList<String>();
		
		int idx;
		int len = separator.length();
		int pos = 0;
		int srcLen = source.length();
		while(pos < srcLen) {
			idx = source.indexOf(separator, pos);
			if(idx < 0)
				break;
			list.add(source.substring(pos, idx));
			pos = idx + len;
		}
		if(pos <= srcLen)
			list.add(source.substring(pos));
		return list.toArray(new String[list.size()]);
	}
}
