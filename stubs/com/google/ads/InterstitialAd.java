// Stand-in for the AdMob SDK's InterstitialAd. There is no ad server here: a load never
// delivers an ad, so no listener is ever called and show() has nothing to show.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
	/**
	 * Both arguments are dropped here; the SDK's InterstitialAd uses them when loading an ad.
	 */
	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void show() {
	}
}
