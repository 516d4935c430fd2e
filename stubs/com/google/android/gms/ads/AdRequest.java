// Stand-in for the ad service's request; it holds nothing and goes nowhere.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		/** Takes a test device id. */
		public Builder b(String testDevice) {
			return this;
		}

		public AdRequest a() {
			return new AdRequest();
		}
	}
}
