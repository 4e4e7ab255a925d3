// Stand-in for the AdMob SDK's AdRequest, with only what MainActivity calls.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	/**
	 * The id is dropped here; the SDK's AdRequest records it so that device receives test ads.
	 */
	public void addTestDevice(String deviceId) {
	}
}
