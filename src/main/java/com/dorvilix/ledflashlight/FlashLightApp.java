/*
 * Application subclass that, at process start, keeps the application context in a static field for
 * getAppContext, builds the store listing URL from the package name, and may start in-app billing.
 * The static getters return null until onCreate has run.
 */
package com.dorvilix.ledflashlight;

import android.app.Application;
import android.content.Context;

import com.dorvilix.ledflashlight.util.InAppPurchaseManager;
import com.dorvilix.ledflashlight.util.SettingsPreferences;

public class FlashLightApp extends Application {

	private static boolean isKitkatAndAboveVersion;
	private static String mAppUrl;
	public static boolean isTablet = false;
	public static String mDefSystemLanguage;
	private static Context mContext;
	private static boolean activityVisible;
	public static final String PLAYSTORE_URL = "http://play.google.com/store/apps/details?id=";

	@Override
	public void onCreate() {
		super.onCreate();
		
		setContext(getApplicationContext());
		// setContext must run first because the URL is built from mContext.
		mAppUrl = PLAYSTORE_URL + mContext.getPackageName();
		checkPurchases();
	}
	
	private void checkPurchases() {
		// InAppPurchaseManager.initiate is called only while the ad-removal preference is off.
		if(!SettingsPreferences.isRemoveAds(mContext)) {
			InAppPurchaseManager.getInstance().initiate(mContext);
		}
	}

	public static boolean isKitkatAndAboveVersion() {
		return isKitkatAndAboveVersion;
	}

	private void cleanUp() {
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		cleanUp();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		cleanUp();
	}

	public static String getAppUrl() {
		return mAppUrl;
	}

	private static void setContext(Context context) {
		mContext = context;
	}

	public static Context getAppContext() {
		return mContext;
	}

}
