// Stand-in for Facebook Audience Network's AdView: a banner view whose ad service never fills.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private final String placementId;
	private final AdSize adSize;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
		this.adSize = adSize;
	}

	public void loadAd() {
		// The stand-in ad service never fills, so the banner stays empty.
	}
}
