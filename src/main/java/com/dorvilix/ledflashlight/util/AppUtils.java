/*
 * Gathers the app's outward actions: feedback mail, store and web links, the about dialog and the
 * bottom banner. Each link helper builds an Intent and starts it from the given context. The
 * banner helper reads the remove-ads flag from SettingsPreferences to decide whether any banner is
 * placed.
 */
package com.dorvilix.ledflashlight.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.dorvilix.ledflashlight.FlashLightApp;
import com.dorvilix.ledflashlight.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Link, feedback, about and banner helpers used by the drawer, the popup menu and MainActivity.
 */
public class AppUtils {

	/**
	 * Target of the feedback mailto URI.
	 */
	private static final String FEEDBACK_EMAIL = "feedback@dorvilix.example";
	private static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=Dorvilix";

	public static void sendFeedbackByEmail(Context context) {
		// SENDTO with a mailto URI is only answered by mail apps; the subject is the app name.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		context.startActivity(intent);
	}

	public static void launchUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void showAbout(Context context) {
		// Stays empty if the package lookup fails, so the message then ends in a space after the
		// app name; with versionName 1.0 it reads "LED Flashlight 1.0".
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.about)
				.setMessage(context.getString(R.string.app_name) + " " + version)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void moreAppClicked(Context context) {
		launchUrl(context, MORE_APPS_URL);
	}

	public static void updateApp(Context context) {
		launchUrl(context, FlashLightApp.getAppUrl());
	}

	/**
	 * Opens the same store page as updateApp.
	 */
	public static void updateRateClicked(Context context) {
		launchUrl(context, FlashLightApp.getAppUrl());
	}

	public static boolean isBannerAdsNeedToShow(Context context) {
		return !SettingsPreferences.isRemoveAds(context);
	}

	/**
	 * Fills the container with a loading banner while ads are needed, and leaves it empty once
	 * they are removed.
	 */
	public static void setAdsView(Activity activity, RelativeLayout container, String adUnitId) {
		// Cleared first, so repeated calls never stack banners and a call after the purchase
		// removes the old one.
		container.removeAllViews();
		if (!isBannerAdsNeedToShow(activity)) {
			return;
		}
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(adUnitId);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		container.addView(adView, params);
		// The request is made only after the view is attached and centred.
		adView.loadAd(new AdRequest.Builder().build());
	}
}
