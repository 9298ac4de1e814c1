/*
 * Stand-in for the Play billing library's client (not served here; billing services are not
 * rebuilt). It connects, owns nothing and ends every purchase flow unpaid (USER_CANCELED).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {

	public interface BillingResponse {
		int OK = 0;
		int USER_CANCELED = 1;
	}

	public interface SkuType {
		String INAPP = "inapp";
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener listener;
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public boolean isReady() {
		return ready;
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				stateListener.onBillingSetupFinished(BillingResponse.OK);
			}
		});
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		// Always empty here, unlike the library, which returns owned purchases.
		return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
	}

	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Every flow ends as USER_CANCELED with a null list, unlike Play Billing, which
				// shows the purchase screen and reports its outcome.
				listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
			}
		});
		return BillingResponse.OK;
	}
}
