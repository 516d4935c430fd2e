// Stand-in for the ad service's interstitial: no network, an ad counts as loaded as soon as it is
// requested, and showing it closes it at once, calling the listener's b() from the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/** Takes the ad unit id. */
	public void a(String adUnitId) {
	}

	public void a(AdListener listener) {
		this.listener = listener;
	}

	/** Loads an ad. */
	public void a(AdRequest request) {
		loaded = true;
	}

	/** Whether an ad is loaded. */
	public boolean a() {
		return loaded;
	}

	/** Shows the ad; the user closes it. */
	public void b() {
		loaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.b();
				}
			}
		});
	}
}
