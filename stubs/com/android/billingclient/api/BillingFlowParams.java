/* Stand-in for the Play billing library's purchase request (see BillingClient); it keeps nothing. */
package com.android.billingclient.api;

public class BillingFlowParams {

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setSku(String sku) {
			return this;
		}

		public Builder setType(String skuType) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}
}
