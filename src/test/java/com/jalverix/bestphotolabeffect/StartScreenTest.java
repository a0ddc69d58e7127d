/*
 * Starts StartScreen, with the content server running in only one test, and drives its views
 * directly. The splash hides after six seconds of looper time. Promo tiles take names and logos
 * from the server, or keep their defaults when the fetch fails. The gallery and saved buttons ask
 * for storage permissions first. The share, rate, more-apps and promo buttons start Intents that
 * the tests read back with nextStarted. Back shows an exit dialog only once the splash is gone.
 */
package com.jalverix.bestphotolabeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The home screen's jobs: splash and promo tiles, gallery, saved, share, rate, more apps, promo pages, exit
public class StartScreenTest extends AppTest {

	/**
	 * The web store prefix: the share text and the rate fallback both end with it followed by a
	 * package name.
	 */
	static final String STORE = "http://play.google.com/store/apps/details?id=";

	/**
	 * Advances the main looper's clock by millis and runs the tasks that fall due, so delayed work
	 * such as hiding the splash takes place.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String opened(StartScreen home) {
		return nextStarted(home).getData().toString();
	}

	/**
	 * A logo counts as loaded only when the icon shows a BitmapDrawable whose bitmap is 16 pixels
	 * wide; any other drawable fails the check.
	 */
	static boolean logoLoaded(ImageView icon) {
		return icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 16;
	}

	@Test
	public void splashThenPromoTilesFromServer() throws Exception {
		startServer();
		StartScreen home = start();
		assertEquals(View.VISIBLE, home.splashScreen.getVisibility());
		idle(5000);
		// The splash is still up at 5000 ms and gone by 6000 ms.
		assertEquals(View.VISIBLE, home.splashScreen.getVisibility());
		idle(1000);
		assertEquals(View.GONE, home.splashScreen.getVisibility());
		// The tile texts change from their defaults to names from the served list. The logos may
		// load later, so they are waited for separately.
		waitFor(() -> home.valentineGifText.getText().toString().equals("Magic Photo Frames"));
		assertEquals("Pix Color Splash", home.valentineLetterText.getText().toString());
		waitFor(() -> logoLoaded(home.valentineGifIcon) && logoLoaded(home.valentineLetterIcon));
	}

	@Test
	public void withoutServerTilesKeepDefaults() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the failed fetch is over when start() returns
		StartScreen home = start();
		// With the fetch failed and the splash over, both tiles keep their built-in texts and the
		// activity keeps running.
		idle(6000);
		assertEquals("Photo Magic Art\n-Photo Lab Art Effect", home.valentineGifText.getText().toString());
		assertEquals("Pix Color\nPhoto Art Effect", home.valentineLetterText.getText().toString());
		assertFalse(home.isFinishing());
	}

	// Without permissions the button asks and starts nothing; the grant, or a press with them, opens the screen
	static void opensAfterPermissions(View button, Class<?> screen) {
		StartScreen home = (StartScreen) button.getContext();
		button.performClick();
		// Both storage permissions are requested, write before read.
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
				Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
		// Activity.requestPermissions starts an Intent with this action, which the shadow records;
		// nothing else starts until the result arrives.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(home).getAction());
		assertNull(nextStarted(home));
		// Feeding in a granted result for both permissions starts the target screen.
		home.onRequestPermissionsResult(0, new String[2],
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals(screen.getName(), nextStarted(home).getComponent().getClassName());
		// With storage granted up front, one press opens the screen without asking.
		grantStorage();
		button.performClick();
		assertEquals(screen.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void galleryButton() {
		opensAfterPermissions(start().galleryBtn, GalleryActivity.class);
	}

	@Test
	public void savedButton() {
		opensAfterPermissions(start().savedBtn, Download_grid.class);
	}

	@Test
	public void shareSendsTextWithStoreLink() {
		StartScreen home = start();
		home.shareBtn.performClick();
		Intent chooser = nextStarted(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("Hey, Create your photo"));
		assertTrue(text.endsWith(STORE + "com.jalverix.bestphotolabeffect"));
	}

	@Test
	public void rateOpensMarketElseWebStore() {
		StartScreen home = start();
		shadowOf(app()).checkActivities(true); // only then does an unhandled Intent throw ActivityNotFoundException
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app().getPackageName()));
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + app().getPackageName()));
		// At first only the web link resolves, so the market Intent fails and the web store page
		// opens. Once the market link resolves too, it is opened instead.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		home.rateBtn.performClick();
		assertEquals(web.getData().toString(), opened(home));
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		home.rateBtn.performClick();
		assertEquals(market.getData().toString(), opened(home));
	}

	@Test
	public void moreAppsDialog() {
		StartScreen home = start();
		home.moreBtn.performClick();
		assertTrue(ShadowDialog.getLatestDialog() == home.appDialog && home.appDialog.isShowing());
		// Each of the six apps in the dialog shows a button, an icon and its label from
		// home.labels.
		for (int i = 0; i < 6; i++) {
			assertTrue(home.appButtons[i].isShown() && home.appIcons[i].getDrawable() != null);
			assertEquals(home.labels[i], home.appTexts[i].getText().toString());
		}
		// The third app's button opens that app's market page.
		home.appButtons[2].performClick();
		assertEquals("market://details?id=com.effect.animatedphotoeffect", opened(home));
		home.appDialog.findViewById(R.id.close).performClick();
		assertFalse(home.appDialog.isShowing());
	}

	@Test
	public void promoTilesOpenTheirStorePages() {
		StartScreen home = start();
		home.valentineGifBtn.performClick();
		assertEquals("market://details?id=com.magic.photoeffectart", opened(home));
		home.valentineLetterBtn.performClick();
		assertEquals("market://details?id=com.art.photoartboxeffect", opened(home));
	}

	@Test
	public void backShowsExitDialog() {
		StartScreen home = start();
		home.onBackPressed();
		assertNull(home.exitDialog); // not while the splash shows
		idle(6000);
		// After the splash, back shows the dialog: later closes it, rate opens this app's market
		// page, and exit finishes the activity.
		home.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() == home.exitDialog && home.exitDialog.isShowing());
		home.exitDialog.findViewById(R.id.later).performClick();
		assertFalse(home.exitDialog.isShowing());
		home.onBackPressed();
		home.exitRateBtn.performClick();
		assertEquals("market://details?id=com.jalverix.bestphotolabeffect", opened(home));
		home.onBackPressed();
		home.exitDialog.findViewById(R.id.exit).performClick();
		assertTrue(home.isFinishing());
	}
}
