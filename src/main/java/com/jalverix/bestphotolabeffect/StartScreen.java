/*
 * Start screen of a photo-effect app that offers six actions: pick from the gallery, take a photo,
 * view saved images, share, rate, and open a dialog listing more apps. On creation it reads screen
 * size into the shared EffectAdManager singleton, decrypts a bundled settings asset into that
 * singleton, scales every view from a 720x1280 reference layout, and starts loading ads. When the
 * device is online it shows a splash for up to six seconds and fetches two promoted apps in the
 * background, whose names and logos then replace the defaults. Storage permission is checked
 * before the first three actions, and the chosen action is remembered in pendingAction so the
 * permission callback can resume it.
 */
package com.jalverix.bestphotolabeffect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.BannerAdListener;
import com.ads.InterstitialAdListener;
import com.appnext.base.Appnext;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import service.ApiClient;
import service.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StartScreen extends Activity implements OnClickListener {

	FrameLayout topFrame, adbar;
	LinearLayout bottomLinear, valentineFrame, galleryBtn, cameraBtn, savedBtn, shareBtn, rateBtn, moreBtn,
			valentineGifBtn, valentineLetterBtn, topRow, secondRow;
	TextView galleryText, cameraText, savedText, shareText, rateLabel, moreText, downloadTitle, valentineGifText,
			valentineLetterText, loadingText;
	ImageView galleryIcon, cameraIcon, savedIcon, shareIcon, rateIcon, moreIcon, valentineGifIcon, valentineLetterIcon,
			divider1, divider2, appIcon;

	Dialog appDialog, exitDialog;
	FrameLayout dialogAdbar;
	/**
	 * Shared singleton that holds screen size, banner height and decrypted settings for other
	 * screens. Fields written here are read elsewhere, so onCreate must fill them before later
	 * screens open.
	 */
	EffectAdManager config = EffectAdManager.getInstance();
	private Uri photoUri;
	/**
	 * The capture code pairs openCamera with onActivityResult. The gallery code is only matched in
	 * onActivityResult and is never passed to a launch in this class.
	 */
	private final int captureRequestCode = 100, galleryRequestCode = 200;

	Animation scaleAnim;
	Handler adHandler, dialogAdHandler;
	LinearLayout splashScreen;

	/**
	 * labels, packageNames and iconIds are parallel arrays indexed by dialog slot 0..5, which
	 * showAppDialog maps to view ids app1..app6, icon1..icon6 and text1..text6. Keep all three the
	 * same length as appButtons.
	 */
	String labels[] = { "Photo Lab Effect\n-Magic Art", "Video Status\n-Lyrical Video Songs",
			"Photo Effect -\nAnimation, GIF, Video", "Photography Poses\n-Photoshoot Style",
			"Photo Effect -\nPhoto Lab Pic Art", "Photo Blending Effect\n-Double Exposure" };
	String packageNames[] = { "com.lab.PhotoLabEffects", "com.awesome.videostatus",
			"com.effect.animatedphotoeffect", "com.photography.photoposes", "com.picart.photoeffectnew",
			"com.blend.photoblenddoubleexposure" };
	int iconIds[] = { R.drawable.icon_six_shattering, R.drawable.icon_video_status, R.drawable.icon_photo_gif_video,
			R.drawable.icon_poses, R.drawable.icon_six_pic_art, R.drawable.icon_double_exposure };

	LinearLayout[] appButtons = new LinearLayout[6];
	ImageView[] appIcons = new ImageView[6];
	TextView[] appTexts = new TextView[6];
	/**
	 * Two slots for the two promoted buttons, valentineGifBtn (index 0) and valentineLetterBtn
	 * (index 1). onCreate fills the package defaults, and fetchApps overwrites all three arrays on
	 * success.
	 */
	String appPackages[] = new String[2];
	String appLogos[] = new String[2];
	String appNames[] = new String[2];
	private static final String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };
	/**
	 * Which action waits on the permission result: 1 gallery, 2 camera, 3 saved images. Any other
	 * value also falls to the saved-images branch in onRequestPermissionsResult.
	 */
	int pendingAction = 1;

	/**
	 * The store link for this package is appended once in onCreate. A recreated activity starts
	 * again from this literal, so the link is not doubled.
	 */
	String shareMessage = "Hey, Create your photo with World's no1 Awesome Coloring magic Photo Art Effect App. Download from here\n";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.start);
		try {
			// Failures from the Appnext init are swallowed so the screen still opens without it.
			Appnext.init(getApplicationContext());
		} catch (Exception e) {
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		config.loadFacebookInterstitial(getApplicationContext());
		config.loadGoogleInterstitial(getApplicationContext());

		// Screen size must reach config before bindViews runs, because every size below is
		// computed as value * targetWidth / 720 or value * targetHeight / 1280.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		config.targetHeight = dm.heightPixels;
		config.targetWidth = dm.widthPixels;

		shareMessage += "\nhttp://play.google.com/store/apps/details?id=" + getPackageName();
		
		// The bundled asset is decoded with the interstitial id, then each entry with the banner id
		config.settingsKey = getResources().getString(R.string.google_interstitial);
        try {
            config.settingsText = CryptoUtil.decrypt(config.settingsKey, readAssetText(getApplicationContext()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // settingsKey is reassigned on the shared config, so it keeps the banner id after
        // onCreate. The settings text is split on the separator resource s8 and each piece is
        // decrypted into pathParts. If a decrypt throws mid-loop, the array is already allocated
        // and the later slots stay null.
        config.settingsKey = getResources().getString(R.string.google_banner);
        try {
            String[] entries = config.settingsText.split(getResources().getString(R.string.s8));
            config.pathParts = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                config.pathParts[i] = CryptoUtil.decrypt(config.settingsKey, entries[i]);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

		bindViews();

		// These texts and icons are defaults. loadAppBanners replaces the promoted names and icons
		// only if the background fetch succeeds.
		downloadTitle.setText("Download our Awesome apps");

		valentineGifText.setText("Photo Magic Art\n-Photo Lab Art Effect");
		valentineLetterText.setText("Pix Color\nPhoto Art Effect");
		valentineGifIcon.setBackgroundResource(R.drawable.icon_magic_art_six);
		valentineLetterIcon.setBackgroundResource(R.drawable.icon_pix_color_art);

		appPackages[0] = "com.magic.photoeffectart";
		appPackages[1] = "com.art.photoartboxeffect";

		// The splash and the app fetch run only when a network is found. Offline, the splash is
		// hidden at once, so the back button works straight away.
		if (config.isNetworkAvailable(getApplicationContext())) {
			showSplashScreen();
			new AppListTask().execute(new String[0]);
		} else {
			splashScreen.setVisibility(View.GONE);
		}

		setupAdBar();

		// With densityDpi 480 this is 52 * 480 / 160 = 156 px.
		config.bannerHeight = dpToPx(52, this);
	}

	/**
	 * Raw AsyncTask that fetches the two promoted apps off the UI thread. The result value is
	 * always null; the success flag carries the outcome to onPostExecute.
	 */
	private class AppListTask extends AsyncTask {
		boolean success = false;

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchApps((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLoad((String) result);
		};

		/**
		 * POSTs this app's package name to a URL decrypted from the array1.json asset. It expects
		 * a "data" array holding at least two objects with name, package and logo keys. A reply
		 * without the substring "data" leaves success false. A parse error partway can leave slot
		 * 0 updated while success stays false.
		 */
		protected String fetchApps(String... data) {
			try {
				List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
				postParams.add(new BasicNameValuePair("app", getPackageName()));

				// assetName must be set before readConfigAsset, which opens whatever name is
				// current. loadAppBanners later switches it to array2.json.
				assetName = "array1.json";
				String content = apiClient.makeRequest(decryptWithKey(readConfigAsset(getApplicationContext())), "POST", postParams);
				if (content.contains("data")) {
					appNames[0] = new JSONObject(content).getJSONArray("data").getJSONObject(0).getString("name");
					appPackages[0] = new JSONObject(content).getJSONArray("data").getJSONObject(0).getString("package");
					appLogos[0] = new JSONObject(content).getJSONArray("data").getJSONObject(0).getString("logo");

					appNames[1] = new JSONObject(content).getJSONArray("data").getJSONObject(1).getString("name");
					appPackages[1] = new JSONObject(content).getJSONArray("data").getJSONObject(1).getString("package");
					appLogos[1] = new JSONObject(content).getJSONArray("data").getJSONObject(1).getString("logo");

					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread after the fetch. Banners are refreshed only on success, so a
		 * failed fetch keeps the defaults set in onCreate.
		 */
		protected void finishLoad(String unused) {
			super.onPostExecute(unused);
			if (success) {
				loadAppBanners();
			}
		}
	}

    /**
     * Converts dp to pixels using the 160 dpi baseline, truncating toward zero. For example, 10 dp
     * at 320 dpi gives 20 px.
     */
    public int dpToPx(float dp, Context context) {
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

	/**
	 * Starts the interstitial load and shows the splash together. The timer's tick does nothing;
	 * after 6000 ms it hides the splash whether or not an ad appeared.
	 */
	void showSplashScreen() {
		loadInterstitial(getApplicationContext());
		splashScreen.setVisibility(View.VISIBLE);
		new CountDownTimer(6000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				splashScreen.setVisibility(View.GONE);
			}
		}.start();
	}

	/**
	 * The ad is shown only if it finishes loading while the splash is still visible. A load after
	 * the six-second timer hides the splash shows nothing. Every exception here is swallowed.
	 */
	public void loadInterstitial(Context c) {
        try {
            final InterstitialAd interstitial = new InterstitialAd(c);
            interstitial.setAdUnitId(c.getResources().getString(R.string.google_interstitial));
    
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
    
            interstitial.setAdListener(new InterstitialAdListener(c) {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        // Hiding the splash first makes a second load callback skip the show, and
                        // it lets onBackPressed open the exit dialog again.
                        if (splashScreen.getVisibility() == View.VISIBLE) {
                            splashScreen.setVisibility(View.GONE);
                            if (interstitial != null && interstitial.isLoaded()) {
                                interstitial.show();
                            }
                            config.startCooldown();
                        }
                    } catch (Exception e) {
                    }
                }
    
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                }
            });
        } catch (Exception e) {
        }
    }

	/**
	 * Reads the whole asset in one read sized by available(), decoded as UTF-8. On IOException it
	 * returns an empty string, so the following decrypt receives that instead.
	 */
	public String readAssetText(Context context) {
		try {
			InputStream is = context.getAssets().open("octra");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * The bar stays hidden until a banner loads. The handler must exist before loadBanner, because
	 * the listener is built with it.
	 */
	private void setupAdBar() {
		adbar.setVisibility(View.GONE);
		// The banner listener posts message 123 once the ad is ready
		adHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == BannerAdListener.AD_LOADED) {
					adbar.setVisibility(View.VISIBLE);
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});
		loadBanner(adbar);
	}

	/**
	 * Adds a fresh AdView centred horizontally in the destination and requests an ad. Its listener
	 * reports back through adHandler.
	 */
	private void loadBanner(FrameLayout destination) {
		AdView adView = new AdView(this);
		adView.setAdUnitId(getResources().getString(R.string.google_banner));
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new BannerAdListener(this, adHandler));
		destination.addView(adView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Returns an empty string when decryption throws. A request or image URL built from it then
	 * fails inside the caller's try block.
	 */
	public String decryptWithKey(String input) {
		try {
			return CryptoUtil.decrypt("YourSecKey", input);
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	ApiClient apiClient = new ApiClient();

	public String assetName;

	/**
	 * Same whole-asset read as readAssetText, but the asset name comes from the assetName field,
	 * so callers set that field first.
	 */
	public String readConfigAsset(Context context) {
		try {
			InputStream is = context.getAssets().open(assetName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * The logo URL is the decrypted base from array2.json followed by the logo name from the
	 * fetch. The asset is read and decrypted once per logo. The loader drawable shows until
	 * Picasso finishes. The callbacks do nothing, and any exception leaves the default text and
	 * icons in place.
	 */
	void loadAppBanners() {
		try {
			valentineGifText.setText(appNames[0]);
			valentineLetterText.setText(appNames[1]);

			assetName = "array2.json";
			Picasso.with(getApplicationContext()).load(decryptWithKey(readConfigAsset(getApplicationContext())) + appLogos[0])
					.placeholder(R.drawable.loader).into(valentineGifIcon, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}
					});
			Picasso.with(getApplicationContext()).load(decryptWithKey(readConfigAsset(getApplicationContext())) + appLogos[1])
					.placeholder(R.drawable.loader).into(valentineLetterIcon, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}
					});

		} catch (Exception e) {
		}

	}

	/**
	 * Finds every start-screen view, sizes them, and attaches this activity as the click listener.
	 * The splash also gets the listener, but onClick has no branch for it.
	 */
	private void bindViews() {
		topFrame = (FrameLayout) findViewById(R.id.top_frame);
		adbar = (FrameLayout) findViewById(R.id.adbar);
		bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);
		topRow = (LinearLayout) findViewById(R.id.linear1);
		secondRow = (LinearLayout) findViewById(R.id.linear2);

		galleryBtn = (LinearLayout) findViewById(R.id.gallery_btn);
		galleryIcon = (ImageView) findViewById(R.id.gallery_icon);
		galleryText = (TextView) findViewById(R.id.gallery_text);

		cameraBtn = (LinearLayout) findViewById(R.id.camera_btn);
		cameraIcon = (ImageView) findViewById(R.id.camera_icon);
		cameraText = (TextView) findViewById(R.id.camera_text);

		savedBtn = (LinearLayout) findViewById(R.id.saved_btn);
		savedIcon = (ImageView) findViewById(R.id.saved_icon);
		savedText = (TextView) findViewById(R.id.saved_text);

		shareBtn = (LinearLayout) findViewById(R.id.share_btn);
		shareIcon = (ImageView) findViewById(R.id.share_icon);
		shareText = (TextView) findViewById(R.id.share_text);

		rateBtn = (LinearLayout) findViewById(R.id.rate_btn);
		rateIcon = (ImageView) findViewById(R.id.rate_icon);
		rateLabel = (TextView) findViewById(R.id.rate_text);

		moreBtn = (LinearLayout) findViewById(R.id.more_btn);
		moreIcon = (ImageView) findViewById(R.id.more_icon);
		moreText = (TextView) findViewById(R.id.more_text);

		divider1 = (ImageView) findViewById(R.id.verti1);
		divider2 = (ImageView) findViewById(R.id.verti2);

		downloadTitle = (TextView) findViewById(R.id.download_title);

		valentineFrame = (LinearLayout) findViewById(R.id.valentine_frame);

		valentineGifBtn = (LinearLayout) findViewById(R.id.valentine_gif);
		valentineLetterBtn = (LinearLayout) findViewById(R.id.valentine_letter);

		valentineGifText = (TextView) findViewById(R.id.valentine_gif_text);
		valentineGifIcon = (ImageView) findViewById(R.id.valentine_gif_icon);

		valentineLetterText = (TextView) findViewById(R.id.valentine_letter_text);
		valentineLetterIcon = (ImageView) findViewById(R.id.valentine_letter_icon);

		splashScreen = (LinearLayout) findViewById(R.id.splash_screen);
		appIcon = (ImageView) findViewById(R.id.icon);
		loadingText = (TextView) findViewById(R.id.loading_text);

		splashScreen.setOnClickListener(this);

		sizeLayouts();

		// Text sizes are in raw pixels, scaled by width. On a 1080-wide screen, 30 * 1080 / 720 =
		// 45 px.
		galleryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (30 * config.targetWidth / 720));
		cameraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (30 * config.targetWidth / 720));
		savedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (25 * config.targetWidth / 720));
		shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (25 * config.targetWidth / 720));
		rateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (25 * config.targetWidth / 720));
		moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (25 * config.targetWidth / 720));
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (35 * config.targetWidth / 720));

		galleryBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		savedBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		rateBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);

		valentineGifBtn.setOnClickListener(this);
		valentineLetterBtn.setOnClickListener(this);

		valentineGifText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (28 * config.targetWidth / 720));
		valentineLetterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (28 * config.targetWidth / 720));

		downloadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (20 * config.targetWidth / 720));
		// Integer math truncates: on a 1920-high screen, 5 * 1920 / 1280 = 7 px, not 7.5.
		downloadTitle.setPadding(0, 5 * config.targetHeight / 1280, 0, 5 * config.targetHeight / 1280);
	}

	/**
	 * The two large and four small icon squares use width-based sizes. Dividers, margins and
	 * promoted icons use height-based sizes. The promoted views change their existing layout
	 * params in place rather than replacing them.
	 */
	private void sizeLayouts() {
		LinearLayout.LayoutParams largeIconDim = new LinearLayout.LayoutParams(180 * config.targetWidth / 720,
				180 * config.targetWidth / 720);
		largeIconDim.bottomMargin = 5 * config.targetHeight / 1280;

		// One LayoutParams object is shared by both large icons, so changing it affects both.
		galleryIcon.setLayoutParams(largeIconDim);
		cameraIcon.setLayoutParams(largeIconDim);

		LinearLayout.LayoutParams smallIconDim = new LinearLayout.LayoutParams(100 * config.targetWidth / 720,
				100 * config.targetWidth / 720);
		smallIconDim.bottomMargin = 5 * config.targetHeight / 1280;

		savedIcon.setLayoutParams(smallIconDim);
		shareIcon.setLayoutParams(smallIconDim);
		rateIcon.setLayoutParams(smallIconDim);
		moreIcon.setLayoutParams(smallIconDim);

		LinearLayout.LayoutParams verticalDim = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3 * config.targetHeight / 1280);
		verticalDim.topMargin = 15 * config.targetHeight / 1280;
		verticalDim.bottomMargin = 15 * config.targetHeight / 1280;

		divider1.setLayoutParams(verticalDim);
		divider2.setLayoutParams(verticalDim);

		LinearLayout.LayoutParams valentineFrameDim = (LinearLayout.LayoutParams) valentineFrame.getLayoutParams();
		valentineFrameDim.rightMargin = valentineFrameDim.leftMargin = valentineFrameDim.bottomMargin = 5
				* config.targetHeight / 1280;

		((LinearLayout.LayoutParams) valentineLetterBtn.getLayoutParams()).leftMargin = 8 * config.targetHeight / 1280;

		LinearLayout.LayoutParams valentineIconDim = (LinearLayout.LayoutParams) valentineGifIcon.getLayoutParams();
		// On a 1920-high screen the promoted icons become 100 * 1920 / 1280 = 150 px squares.
		valentineIconDim.width = valentineIconDim.height = 100 * config.targetHeight / 1280;
		valentineIconDim.topMargin = 8 * config.targetHeight / 1280;

		valentineIconDim = (LinearLayout.LayoutParams) valentineLetterIcon.getLayoutParams();
		valentineIconDim.width = valentineIconDim.height = 100 * config.targetHeight / 1280;
		valentineIconDim.topMargin = 8 * config.targetHeight / 1280;

		LinearLayout.LayoutParams valentineTextDim = (LinearLayout.LayoutParams) valentineGifText.getLayoutParams();
		valentineTextDim.topMargin = valentineTextDim.bottomMargin = 2 * config.targetHeight / 1280;

		valentineTextDim = (LinearLayout.LayoutParams) valentineLetterText.getLayoutParams();
		valentineTextDim.topMargin = valentineTextDim.bottomMargin = 2 * config.targetHeight / 1280;

		LinearLayout.LayoutParams appIconsDim = (LinearLayout.LayoutParams) appIcon.getLayoutParams();
		appIconsDim.width = appIconsDim.height = 200 * config.targetWidth / 720;
		appIconsDim.bottomMargin = 10 * config.targetHeight / 1280;
	}

	/**
	 * Handles every button on the screen and in the more-apps dialog. Store links try the market:
	 * scheme first and fall back to the web store URL when no app handles it.
	 */
	@Override
	public void onClick(View v) {

		if (v == galleryBtn) {
			// pendingAction is recorded before the permission check, so a later grant resumes this
			// action.
			pendingAction = 1;
			if (hasPermissions(this, permissions)) {
				startActivity(new Intent(getApplicationContext(), GalleryActivity.class));
			} else {
				requestPermissions(this, permissions);
			}
		} else if (v == cameraBtn) {
			pendingAction = 2;
			if (hasPermissions(this, permissions)) {
				openCamera();
			} else {
				requestPermissions(this, permissions);
			}
		} else if (v == savedBtn) {
			pendingAction = 3;
			if (hasPermissions(this, permissions)) {
				startActivity(new Intent(getApplicationContext(), Download_grid.class));
			} else {
				requestPermissions(this, permissions);
			}
		} else if (v == shareBtn) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);

			try {
				startActivity(Intent.createChooser(shareIntent, "Share App by..."));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), "No Application can found", Toast.LENGTH_SHORT).show();
			}
		} else if (v == rateBtn) {
			try {
				startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			} catch (ActivityNotFoundException anfe) {
				startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}
		} else if (v == moreBtn) {
			showAppDialog();
		} else if (v == valentineGifBtn) {
			try {
				startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackages[0])));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackages[0])));
			}
		} else if (v == valentineLetterBtn) {
			try {
				startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackages[1])));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackages[1])));
			}
		}

		// Before showAppDialog has run, appButtons holds nulls, so no view matches here.
		for (int i = 0; i < appIcons.length; i++) {
			if (v == appButtons[i]) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packageNames[i])));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames[i])));
				}
			}
		}
	}

	/**
	 * The output URI is stored in photoUri before launch, because the camera result intent is not
	 * read and openEditor uses this field.
	 */
	private void openCamera() {
		photoUri = createImageUri();
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(i, captureRequestCode);
	}

	/**
	 * Inserts an empty MediaStore image row, titled with the app name, to receive the camera
	 * output. The content URI comes from the resolver.
	 */
	private Uri createImageUri() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, getResources().getString(R.string.app_name));
		values.put(MediaStore.Images.Media.DESCRIPTION, "Effect");
		return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent uri) {
		super.onActivityResult(requestCode, resultCode, uri);
		if (requestCode == captureRequestCode) {
			if (resultCode == RESULT_OK) {
				try {
					openEditor();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == galleryRequestCode) {
			try {
				photoUri = uri.getData();
				openEditor();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void openEditor() {
		Intent intent = new Intent(getApplicationContext(), SecondScreen.class);
		intent.setData(photoUri);
		startActivity(intent);
	}

	/**
	 * The request code is ignored, since all requests here use 0. An empty grantResults array
	 * leaves allGranted true, so the pending action runs.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean allGranted = true;
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				allGranted = false;
				break;
			}
		}
		if (allGranted) {
			if (pendingAction == 1) {
				startActivity(new Intent(getApplicationContext(), GalleryActivity.class));
			} else if (pendingAction == 2) {
				openCamera();
			} else {
				startActivity(new Intent(getApplicationContext(), Download_grid.class));
			}
		}
	}

	public static void requestPermissions(Activity activity, String[] permissions) {
		ActivityCompat.requestPermissions(activity, permissions, 0);
	}

	/**
	 * Returns false at the first permission not granted. An empty list returns true.
	 */
	public static boolean hasPermissions(Activity context, String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the dialog once and reuses it. Each call clears the dialog's ad bar and loads a new
	 * banner, so banners do not pile up across openings.
	 */
	private void showAppDialog() {
		if (appDialog == null) {
			appDialog = new Dialog(StartScreen.this, R.style.Theme_Transparent);
			appDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			appDialog.setContentView(R.layout.app_dialog);
			appDialog.setCancelable(true);

			FrameLayout dialogTop = (FrameLayout) appDialog.findViewById(R.id.top_frame);
			TextView download = (TextView) appDialog.findViewById(R.id.download);
			ImageView close = (ImageView) appDialog.findViewById(R.id.close);

			dialogAdbar = (FrameLayout) appDialog.findViewById(R.id.adbar);

			download.setTextSize(TypedValue.COMPLEX_UNIT_PX, (30 * config.targetWidth / 720));

			for (int i = 0; i < appIcons.length; i++) {
				// View ids are looked up by name, so the app_dialog layout must define app1..app6,
				// icon1..icon6 and text1..text6.
				appButtons[i] = (LinearLayout) appDialog.findViewById(getResources().getIdentifier(
						"app" + (i + 1), "id", getPackageName()));
				appIcons[i] = (ImageView) appDialog.findViewById(getResources().getIdentifier("icon" + (i + 1),
						"id", getPackageName()));
				appTexts[i] = (TextView) appDialog.findViewById(getResources().getIdentifier("text" + (i + 1),
						"id", getPackageName()));
				appTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (25 * config.targetWidth / 720));
				appIcons[i].setImageResource(iconIds[i]);
				appTexts[i].setText(labels[i]);

				appButtons[i].setOnClickListener(this);
			}

			LinearLayout.LayoutParams topFrameDim = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					100 * config.targetHeight / 1280);
			// These params are replaced by textDim further down, so the header ends up with
			// WRAP_CONTENT height and a bottom margin.
			dialogTop.setLayoutParams(topFrameDim);

			LinearLayout.LayoutParams iconsDim = new LinearLayout.LayoutParams(100 * config.targetWidth / 720,
					100 * config.targetWidth / 720);
			iconsDim.bottomMargin = 5 * config.targetHeight / 1280;
			iconsDim.topMargin = 10 * config.targetHeight / 1280;

			for (int i = 0; i < appIcons.length; i++) {
				appIcons[i].setLayoutParams(iconsDim);
			}

			LinearLayout.LayoutParams textsDim = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			textsDim.bottomMargin = 20 * config.targetHeight / 1280;

			for (int i = 0; i < appIcons.length; i++) {
				appTexts[i].setLayoutParams(textsDim);
			}

			LinearLayout.LayoutParams textDim = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			textDim.bottomMargin = 10 * config.targetHeight / 1280;
			dialogTop.setLayoutParams(textDim);

			FrameLayout.LayoutParams closeDim = new FrameLayout.LayoutParams(80 * config.targetHeight / 1280,
					80 * config.targetHeight / 1280, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			closeDim.rightMargin = 5 * config.targetWidth / 720;

			close.setLayoutParams(closeDim);

			close.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (appDialog != null && appDialog.isShowing()) {
						appDialog.dismiss();
					}
				}
			});
		}

		dialogAdbar.removeAllViews();
		setupDialogAdBar();

		if (appDialog != null && !appDialog.isShowing()) {
			appDialog.show();
		}
	}

	/**
	 * Same hidden-until-loaded pattern as setupAdBar, with its own handler so it shows only the
	 * dialog's bar.
	 */
	private void setupDialogAdBar() {
		dialogAdbar.setVisibility(View.GONE);
		dialogAdHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == BannerAdListener.AD_LOADED) {
					dialogAdbar.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		loadDialogBanner(dialogAdbar);
	}

	private void loadDialogBanner(FrameLayout destination) {
		AdView adView = new AdView(this);
		adView.setAdUnitId(getResources().getString(R.string.google_banner));
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new BannerAdListener(this, dialogAdHandler));
		destination.addView(adView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * super is not called, so back never finishes the activity directly. While the splash is
	 * visible, back does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (splashScreen.getVisibility() == View.GONE) {
			showExitDialog();
		}
	}

	/**
	 * Builds the exit dialog once. Each of the three buttons dismisses it and clears the rate
	 * button's pulse animation, so the next show restarts the pulse. Only the exit button finishes
	 * the activity.
	 */
	private void showExitDialog() {
		if (exitDialog == null) {
	        scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
	        
			exitDialog = new Dialog(StartScreen.this, R.style.Theme_Transparent);
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setContentView(R.layout.exit);
			exitDialog.setCancelable(true);

			LinearLayout mainLinear = (LinearLayout) exitDialog.findViewById(R.id.main_linear);
			TextView title = (TextView) exitDialog.findViewById(R.id.title), desc = (TextView) exitDialog
					.findViewById(R.id.desc);
			LinearLayout buttonLinear = (LinearLayout) exitDialog.findViewById(R.id.button_linear);
			TextView exit = (TextView) exitDialog.findViewById(R.id.exit);
			exitRateBtn = (TextView) exitDialog.findViewById(R.id.rate);
			TextView later = (TextView) exitDialog.findViewById(R.id.later);

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * config.targetWidth / 720));
			desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (35 * config.targetWidth / 720));
			exit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (33 * config.targetWidth / 720));
			exitRateBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (33 * config.targetWidth / 720));
			later.setTextSize(TypedValue.COMPLEX_UNIT_PX, (33 * config.targetWidth / 720));

			LinearLayout.LayoutParams titleDim = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					100 * config.targetHeight / 1280);
			titleDim.bottomMargin = 15 * config.targetHeight / 1280;
			title.setLayoutParams(titleDim);

			LinearLayout.LayoutParams buttonLinearDim = new LinearLayout.LayoutParams(670 * config.targetWidth / 720,
					100 * config.targetHeight / 1280);
			buttonLinearDim.bottomMargin = 15 * config.targetHeight / 1280;
			buttonLinearDim.topMargin = 55 * config.targetHeight / 1280;
			buttonLinear.setLayoutParams(buttonLinearDim);

			LinearLayout.LayoutParams exitDim = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			exit.setLayoutParams(exitDim);

			later.setLayoutParams(exitDim);

			LinearLayout.LayoutParams rateDim = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			rateDim.leftMargin = 20 * config.targetWidth / 720;
			rateDim.rightMargin = 20 * config.targetWidth / 720;

			exitRateBtn.setLayoutParams(rateDim);

			FrameLayout.LayoutParams mainLinearDim = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			mainLinearDim.rightMargin = mainLinearDim.leftMargin = 10 * config.targetWidth / 720;

			mainLinear.setLayoutParams(mainLinearDim);

			exit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (exitDialog != null && exitDialog.isShowing()) {
						exitDialog.dismiss();
					}

					if (exitRateBtn.getAnimation() != null) {
                        exitRateBtn.setAnimation(null);
                    }
                    
					finish();
				}
			});

			exitRateBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (exitDialog != null && exitDialog.isShowing()) {
						exitDialog.dismiss();
					}
					if (exitRateBtn.getAnimation() != null) {
                        exitRateBtn.setAnimation(null);
                    }
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getPackageName()));
						startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
						startActivity(intent);
					}
				}
			});

			later.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (exitDialog != null && exitDialog.isShowing()) {
						exitDialog.dismiss();
					}
					if (exitRateBtn.getAnimation() != null) {
                        exitRateBtn.setAnimation(null);
                    }
				}
			});
		}

		if (exitDialog != null && !exitDialog.isShowing()) {
		    // A dismissal by back or a touch outside does not clear the animation, so the pulse is
		    // not restarted on the next show.
		    if (exitRateBtn.getAnimation() == null) {
                exitRateBtn.startAnimation(scaleAnim);
            }
			exitDialog.show();
		}
	}

	/**
	 * Set when the exit dialog is first built and read by its listeners and by later calls to
	 * showExitDialog.
	 */
	TextView exitRateBtn;
}
