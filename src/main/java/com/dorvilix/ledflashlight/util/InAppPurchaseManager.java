/*
 * Every billing request goes through connect, which builds one BillingClient on the application
 * context and runs the request at once when the client is ready, or after a successful setup.
 * initiate feeds the already-owned purchases into onPurchasesUpdated, so owned and newly bought
 * products take the same path.
 */
package com.dorvilix.ledflashlight.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Talks to the billing service for the remove-ads product. Once that product is owned or bought,
 * it records it in SettingsPreferences and broadcasts ACTION_REMOVE_ADS_PURCHASED; any other
 * answer changes nothing.
 */
public class InAppPurchaseManager implements PurchasesUpdatedListener {

	public static final String REMOVE_ADS_SKU = "com.dorvilix.ledflashlight.removeads";
	public static final String ACTION_REMOVE_ADS_PURCHASED = "android.action.ACTION_REMOVE_ADS_PURCHASED";

	/**
	 * Created lazily by getInstance; getInstance is synchronized so concurrent first calls share
	 * one instance.
	 */
	private static InAppPurchaseManager sInstance;

	/**
	 * Replaced on every connect with the application context, which onPurchasesUpdated uses for
	 * the preference and the broadcast.
	 */
	private Context mContext;
	private BillingClient mBillingClient;

	public static synchronized InAppPurchaseManager getInstance() {
		if (sInstance == null) {
			sInstance = new InAppPurchaseManager();
		}
		return sInstance;
	}

	/**
	 * Connects and checks whether the remove-ads product is already owned.
	 */
	public void initiate(Context context) {
		connect(context, new Runnable() {
			@Override
			public void run() {
				Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
				onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
			}
		});
	}

	public void startPurchaseFlow(final Activity activity, final String sku) {
		connect(activity, new Runnable() {
			@Override
			public void run() {
				mBillingClient.launchBillingFlow(activity,
						BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.INAPP).build());
			}
		});
	}

	private void connect(Context context, final Runnable whenReady) {
		mContext = context.getApplicationContext();
		// The client is built once; later calls reuse it, along with the listener set to this
		// manager.
		if (mBillingClient == null) {
			mBillingClient = BillingClient.newBuilder(mContext).setListener(this).build();
		}
		if (mBillingClient.isReady()) {
			whenReady.run();
			return;
		}
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				// Any setup code other than OK drops the request without a retry, so the caller
				// sees no purchase change.
				if (responseCode == BillingResponse.OK) {
					whenReady.run();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		// A non-OK answer, or an OK one with no list, leaves the preference and the ads as they
		// are.
		if (responseCode != BillingResponse.OK || purchases == null) {
			return;
		}
		// Each matching purchase writes the flag and broadcasts again, so a duplicate entry gives
		// a duplicate broadcast; other products are skipped.
		for (Purchase purchase : purchases) {
			if (REMOVE_ADS_SKU.equals(purchase.getSku())) {
				SettingsPreferences.setRemoveAds(mContext, true);
				// setPackage keeps the broadcast inside this app.
				mContext.sendBroadcast(new Intent(ACTION_REMOVE_ADS_PURCHASED).setPackage(mContext.getPackageName()));
			}
		}
	}
}
