/*
 * Android entry point that requests an interstitial ad at launch and then runs SubmarineGame
 * inside a libGDX application. onCreate builds the ad, starts one load and registers this activity
 * as its listener. It keeps the screen on while the activity is visible and then hands control to
 * the game. Of the listener callbacks, only onReceiveAd acts, and it shows the ad once it has
 * loaded.
 */
package com.elnonex.submarinejack;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.InterstitialAd;

public class MainActivity extends AndroidApplication implements AdListener{
	private InterstitialAd ad;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		
		ad = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
	    AdRequest adRequest = new AdRequest();
	    adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
	    ad.loadAd(adRequest);
        ad.setAdListener(this);		
		
	    this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initialize(new SubmarineGame(), config);
	}

	@Override
	public void onDismissScreen(Ad source) {
	}

	@Override
	public void onFailedToReceiveAd(Ad source, ErrorCode errorCode) {
	}

	@Override
	public void onLeaveApplication(Ad source) {
	}

	@Override
	public void onPresentScreen(Ad source) {
	}

	@Override
	public void onReceiveAd(Ad source) {
	  // The check ensures that only the interstitial created in onCreate is shown, even if another
	  // ad reports to this listener.
	  if(source == ad) {
	    ad.show();
	  }
	}
}
