package com.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

// The listener the app's interstitials start from; a screen overrides what it does once the ad is loaded
public class InterstitialAdListener extends AdListener {

	private final Context context;

	public InterstitialAdListener(Context context) {
		this.context = context;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		Log.d("InterstitialAdListener", context.getPackageName() + ": interstitial not loaded, error " + errorCode);
	}
}
