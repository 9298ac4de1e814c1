/*
 * Checks how ads follow the remove-ads state on MainActivity: the banner at start, the
 * interstitial shown on every third on/off press and then replaced, and the effect of an unpaid
 * and a paid purchase. A paid answer is injected straight into
 * InAppPurchaseManager.onPurchasesUpdated, and idle lets the resulting work on the main looper run
 * before the checks.
 */
package com.dorvilix.ledflashlight;

import static com.dorvilix.ledflashlight.MainActivityTest.idle;
import static com.dorvilix.ledflashlight.MainActivityTest.launch;
import static com.dorvilix.ledflashlight.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dorvilix.ledflashlight.util.InAppPurchaseManager;
import com.dorvilix.ledflashlight.util.SettingsPreferences;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsPurchaseTest {

	private static ViewGroup banner(MainActivity activity) {
		return activity.findViewById(R.id.bottom_ads_view);
	}

	/**
	 * Taps the popup button on each call and reads the item from the newest popup, so its
	 * visibility reflects the current state.
	 */
	private static MenuItem removeAdsItem(MainActivity activity) {
		tap(activity, R.id.pop_up_button);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		return popup.getMenu().findItem(R.id.menu_remove_ads);
	}

	/**
	 * Three presses reach the interstitial point counted in
	 * everyThirdPressShowsAnInterstitialAndLoadsTheNext.
	 */
	private static void pressOnOffThreeTimes(MainActivity activity) {
		for (int i = 0; i < 3; i++) {
			tap(activity, R.id.on_off);
		}
		idle(10);
	}

	@Test
	public void screenOpensWithTheBanner() {
		MainActivity activity = launch().get();
		assertEquals(1, banner(activity).getChildCount());
		assertTrue(banner(activity).getChildAt(0) instanceof AdView);
	}

	@Test
	public void everyThirdPressShowsAnInterstitialAndLoadsTheNext() {
		MainActivity activity = launch().get();
		InterstitialAd first = activity.mInterstitialAd;
		assertTrue(first.isLoaded());
		tap(activity, R.id.on_off);
		tap(activity, R.id.on_off);
		assertTrue(first.isLoaded());
		// Two presses leave the first ad unshown; the third shows it, which clears its loaded
		// state, and within 10 ms a new ad object is loaded in its place.
		tap(activity, R.id.on_off);
		assertFalse(first.isLoaded());
		idle(10);
		assertNotSame(first, activity.mInterstitialAd);
		assertTrue(activity.mInterstitialAd.isLoaded());
	}

	@Test
	public void unpaidPurchaseKeepsAds() {
		MainActivity activity = launch().get();
		MenuItem item = removeAdsItem(activity);
		// Runs the remove-ads entry's click listener directly; no paid answer comes back, so
		// nothing changes.
		shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
		idle(10);
		assertFalse(SettingsPreferences.isRemoveAds(activity));
		assertEquals(1, banner(activity).getChildCount());
		assertTrue(removeAdsItem(activity).isVisible());
	}

	@Test
	public void paidPurchaseRemovesAds() throws Exception {
		MainActivity activity = launch().get();
		// A paid answer, as the store would hand it over; the billing stand-in never gives one.
		Purchase paid = new Purchase("{\"productId\":\"com.dorvilix.ledflashlight.removeads\"}", "");
		// The productId matches REMOVE_ADS_SKU, which is what onPurchasesUpdated looks for.
		InAppPurchaseManager.getInstance().onPurchasesUpdated(BillingClient.BillingResponse.OK,
				Collections.singletonList(paid));
		idle(10);
		assertTrue(SettingsPreferences.isRemoveAds(activity));
		// setAdsView leaves the banner container empty once the flag is stored, and the remove-ads
		// entry is hidden.
		assertEquals(0, banner(activity).getChildCount());
		assertFalse(removeAdsItem(activity).isVisible());
		InterstitialAd ad = activity.mInterstitialAd;
		pressOnOffThreeTimes(activity);
		// With ads removed, three presses neither show nor replace the interstitial.
		assertSame(ad, activity.mInterstitialAd);
		assertTrue(ad.isLoaded());

		// The next start makes no purchase check.
		ReflectionHelpers.setStaticField(InAppPurchaseManager.class, "sInstance", null);
		((FlashLightApp) RuntimeEnvironment.getApplication()).onCreate();
		// Once the flag is stored, FlashLightApp.onCreate leaves the manager uncreated.
		assertNull(ReflectionHelpers.getStaticField(InAppPurchaseManager.class, "sInstance"));
	}
}
