/*
 * Keeps two values in the private preferences file named by KEY_NAME. The first is a timestamp
 * under "ad_time", which reads 0 until setLastShowTime stores the current time in milliseconds.
 * The second is a first-run flag under "isfirst", which reads true until setFirst writes false.
 * Writes use commit, so each one finishes before the call returns.
 */
package com.dorvilix.ledflashlight;

import android.content.Context;
import android.content.SharedPreferences;

public class ShardUtils {

	private static final String KEY_NAME = "flashlight";

	public static long getLastShowTime(Context context) {
		SharedPreferences share = context.getSharedPreferences(KEY_NAME,
				Context.MODE_PRIVATE);
		return share.getLong("ad_time", 0L);
	}

	public static void setLastShowTime(Context context) {
		SharedPreferences share = context.getSharedPreferences(KEY_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putLong("ad_time", System.currentTimeMillis());
		editor.commit();
	}

	public static boolean isFirst(Context context) {
		SharedPreferences share = context.getSharedPreferences(KEY_NAME,
				Context.MODE_PRIVATE);
		return share.getBoolean("isfirst", true);
	}

	public static void setFirst(Context context) {
		SharedPreferences share = context.getSharedPreferences(KEY_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("isfirst", false);
		editor.commit();
	}
}
