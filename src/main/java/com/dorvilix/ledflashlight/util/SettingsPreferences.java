package com.dorvilix.ledflashlight.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the remove-ads purchase has been recorded, in the private preferences file
 * "settings"; it reads false until setRemoveAds stores true.
 */
public class SettingsPreferences {

	private static final String PREFS_NAME = "settings";
	private static final String KEY_REMOVE_ADS = "remove_ads";

	public static boolean isRemoveAds(Context context) {
		return prefs(context).getBoolean(KEY_REMOVE_ADS, false);
	}

	public static void setRemoveAds(Context context, boolean removeAds) {
		prefs(context).edit().putBoolean(KEY_REMOVE_ADS, removeAds).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
