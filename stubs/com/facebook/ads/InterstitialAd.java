// Stand-in for Facebook Audience Network's InterstitialAd: a full-screen ad whose ad service never fills.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
	private final Context context;
	private final String placementId;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public void loadAd() {
		// The stand-in ad service never fills.
	}

	public boolean isAdLoaded() {
		return false;
	}

	public boolean show() {
		return isAdLoaded();
	}
}
