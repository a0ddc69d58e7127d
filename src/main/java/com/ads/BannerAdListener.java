package com.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

// Tells a screen that its banner is ready: message 123 makes the screen show its ad bar
public class BannerAdListener extends AdListener {

	public static final int AD_LOADED = 123;

	private final Context context;
	private final Handler handler;

	public BannerAdListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		handler.sendEmptyMessage(AD_LOADED);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		Log.d("BannerAdListener", context.getPackageName() + ": banner not loaded, error " + errorCode);
	}
}
