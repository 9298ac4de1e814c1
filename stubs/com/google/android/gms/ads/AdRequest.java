/* Stand-in for the Google Mobile Ads SDK's ad request (see AdListener). */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
