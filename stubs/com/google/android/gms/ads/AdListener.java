// Stand-in for the ad service's listener: no ads are fetched. b() is called when an ad is closed.
package com.google.android.gms.ads;

public class AdListener {

	public void a() {
	}

	public void b() {
	}
}
