package com.jalverix.bestphotolabeffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ads.BannerAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import model.EffectItem;

// The app's shared state: screen size, the decoded settings, the editor's photo and item lists, and the ads
public class EffectAdManager {

	private static EffectAdManager instance;

	/**
	 * Created lazily on first use; synchronized so that two threads cannot each create one.
	 */
	public static synchronized EffectAdManager getInstance() {
		if (instance == null) {
			instance = new EffectAdManager();
		}
		return instance;
	}

	static final int FRAME_COUNT = 8, OVERLAY_COUNT = 8;
	/**
	 * Minimum gap between two shown interstitials.
	 */
	static final long COOLDOWN_MILLIS = 30000;

	/**
	 * Parallel to COLOR_MODES. getColorItems reads both at the same index, so the two must keep
	 * the same length.
	 */
	static final String[] COLORS = { "F44336", "E91E63", "9C27B0", "3F51B5", "03A9F4", "4CAF50", "FFEB3B",
			"FF9800", "795548", "607D8B" };
	static final PorterDuff.Mode[] COLOR_MODES = { PorterDuff.Mode.MULTIPLY, PorterDuff.Mode.SCREEN,
			PorterDuff.Mode.OVERLAY, PorterDuff.Mode.MULTIPLY, PorterDuff.Mode.SCREEN, PorterDuff.Mode.OVERLAY,
			PorterDuff.Mode.MULTIPLY, PorterDuff.Mode.DARKEN, PorterDuff.Mode.LIGHTEN, PorterDuff.Mode.MULTIPLY };

	public int targetWidth, targetHeight;
	// height of a banner bar in pixels
	public int bannerHeight;
	// taps counted towards the next interstitial, and how many taps lie between two
	public int tapCount, tapsPerInterstitial = 5;
	// saved creations, newest first
	public ArrayList<String> history = new ArrayList<String>();
	public Bitmap previewBitmap;
	// the key and the text of the settings being decoded
	public String settingsKey, settingsText;
	// decoded settings: [0] content server, [1]/[2] frame thumbs/images, [3]/[4] overlay thumbs/images,
	// [5] colour tile thumb, [6] blend mode
	public String[] pathParts;

	private InterstitialAd googleInterstitial;
	private com.facebook.ads.InterstitialAd facebookInterstitial;
	private long cooldownEnd;

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String buildPath(String path) {
		// pathParts must be decoded first. The path is appended as given, with no '/' inserted.
		return pathParts[0] + path;
	}

	// gradient overlays: thumbnail and overlay image
	public ArrayList<EffectItem> getOverlayItems() {
		ArrayList<EffectItem> items = new ArrayList<EffectItem>();
		for (int i = 1; i <= OVERLAY_COUNT; i++) {
			// Images are named 1.png to 8.png, so list item i-1 uses image i; unlike frames, there
			// is no empty first item.
			items.add(new EffectItem(pathParts[3] + i + ".png", pathParts[4] + i + ".png", null));
		}
		return items;
	}

	// effect frames: item 0 is "no effect", then thumbnail and frame image
	public ArrayList<EffectItem> getFrameItems() {
		ArrayList<EffectItem> items = new ArrayList<EffectItem>();
		// The all-null item 0 is the "no effect" tile. The list holds FRAME_COUNT + 1 = 9 items,
		// and item i uses i.png.
		items.add(new EffectItem(null, null, null));
		for (int i = 1; i <= FRAME_COUNT; i++) {
			items.add(new EffectItem(pathParts[1] + i + ".png", pathParts[2] + i + ".png", null));
		}
		return items;
	}

	// colour filters: hex colour without '#' and the mode it tints with
	public ArrayList<EffectItem> getColorItems() {
		ArrayList<EffectItem> items = new ArrayList<EffectItem>();
		for (int i = 0; i < COLORS.length; i++) {
			items.add(new EffectItem(COLORS[i], COLORS[i], COLOR_MODES[i]));
		}
		return items;
	}

	public void loadGoogleInterstitial(Context context) {
		// The ad object is built only once; each call requests a fresh ad.
		if (googleInterstitial == null) {
			googleInterstitial = new InterstitialAd(context);
			googleInterstitial.setAdUnitId(context.getString(R.string.google_interstitial));
		}
		googleInterstitial.loadAd(new AdRequest.Builder().build());
	}

	public void loadFacebookInterstitial(Context context) {
		if (facebookInterstitial == null) {
			facebookInterstitial = new com.facebook.ads.InterstitialAd(context, context.getString(R.string.fb_banner));
		}
		facebookInterstitial.loadAd();
	}

	// show == true: show a loaded interstitial unless one was shown lately; either way keep one loading
	public void showInterstitial(Context context, boolean show) {
		// cooldownEnd starts at 0, so the first show is allowed. elapsedRealtime keeps counting
		// during sleep and ignores wall-clock changes.
		if (show && SystemClock.elapsedRealtime() >= cooldownEnd) {
			// Google is tried first, and Facebook only when Google has nothing loaded; at most one
			// ad shows per call.
			if (googleInterstitial != null && googleInterstitial.isLoaded()) {
				googleInterstitial.show();
				startCooldown();
			} else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
				facebookInterstitial.show();
				startCooldown();
			}
		}
		// Runs whether or not a show was asked for, so both networks keep an ad loading.
		if (googleInterstitial == null || !googleInterstitial.isLoaded()) {
			loadGoogleInterstitial(context);
		}
		if (facebookInterstitial == null || !facebookInterstitial.isAdLoaded()) {
			loadFacebookInterstitial(context);
		}
	}

	public void showBannerAd(Context context, FrameLayout bar, Handler handler) {
		// Each call adds a new AdView to the bar without clearing the bar first.
		AdView adView = new AdView(context);
		adView.setAdUnitId(context.getString(R.string.google_banner));
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new BannerAdListener(context, handler));
		bar.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void startCooldown() {
		cooldownEnd = SystemClock.elapsedRealtime() + COOLDOWN_MILLIS;
	}
}
