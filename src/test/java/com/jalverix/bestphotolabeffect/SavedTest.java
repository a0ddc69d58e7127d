/*
 * Writes PNG copies into a folder under the public Pictures directory and opens the saved screen
 * from the home screen with storage already granted. It then drives the grid's adapter and the
 * pager that the grid starts. The grid lists the files newest first, and a tile click starts
 * PagerScreen with that tile's index. A delete is confirmed through an AlertDialog and removes
 * both the file and its history entry. The pager test moves by buttons and by synthetic swipes,
 * then checks which file each outgoing Intent carries.
 */
package com.jalverix.bestphotolabeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The saved creations: grid and pager
public class SavedTest extends AppTest {

	// Saved creations, written oldest first; returns their paths
	static List<String> save(String... times) throws Exception {
		// The saved screen is expected to list files from this folder with this name pattern, and
		// gridNewestFirstOpensPagerAndDeletes checks that it does.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Coloring Effect");
		folder.mkdirs();
		List<String> paths = new ArrayList<>();
		for (String time : times) {
			File png = new File(folder, "magic_photo_art_" + time + ".png");
			// Each creation is a copy of the served overlays/1.png, so it is a real image.
			// Files.copy throws FileAlreadyExistsException if the same time string is passed
			// twice.
			Files.copy(new File(SERVER_FILES, "overlays/1.png").toPath(), png.toPath());
			paths.add(png.getAbsolutePath());
		}
		return paths;
	}

	/**
	 * Storage is granted before the click, so savedBtn starts Download_grid at once instead of
	 * asking for permissions, as opensAfterPermissions in StartScreenTest shows.
	 */
	static Download_grid openSaved() throws Exception {
		StartScreen home = start();
		grantStorage();
		home.savedBtn.performClick();
		return follow(home);
	}

	/**
	 * Builds a fresh tile from the grid's adapter with no view to reuse, so the tile's click and
	 * delete listeners can run without a laid-out grid.
	 */
	static View tile(Download_grid saved, int position) {
		return saved.gridView.getAdapter().getView(position, null, saved.gridView);
	}

	/**
	 * Presses the tile's delete view and confirms with the positive button of the newest
	 * AlertDialog. It then runs the main looper's queued work, so anything the confirm posted has
	 * finished before the caller asserts.
	 */
	static void deleteTile(Download_grid saved, int position) {
		tile(saved, position).findViewById(R.id.delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gridNewestFirstOpensPagerAndDeletes() throws Exception {
		List<String> files = save("20240101_120000", "20240102_120000");
		Download_grid saved = openSaved();
		// The two files were written oldest first, and history holds them reversed, with the later
		// file at index 0.
		assertEquals(Arrays.asList(files.get(1), files.get(0)), saved.config.history);
		assertEquals(2, saved.gridView.getAdapter().getCount());

		// Tile 1 is the older file, and the pager is started with INDEX 1, the same position in
		// history.
		tile(saved, 1).performClick();
		Intent pager = nextStarted(saved);
		assertEquals(PagerScreen.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("INDEX", -1));

		// Deleting tile 0 removes the newest file, files.get(1), from disk and from history,
		// leaving one tile.
		deleteTile(saved, 0);
		assertFalse(new File(files.get(1)).exists());
		assertEquals(Arrays.asList(files.get(0)), saved.config.history);
		assertEquals(1, saved.gridView.getAdapter().getCount());
		deleteTile(saved, 0);
		assertFalse(new File(files.get(0)).exists());
		// With the last file gone, the empty text shows and the grid hides, the same state that
		// noneSaved checks.
		assertEquals(View.VISIBLE, saved.noDataText.getVisibility());
		assertEquals(View.GONE, saved.gridView.getVisibility());
	}

	@Test
	public void noneSaved() throws Exception {
		Download_grid saved = openSaved();
		assertEquals(View.VISIBLE, saved.noDataText.getVisibility());
		assertEquals(View.GONE, saved.gridView.getVisibility());
	}

	/**
	 * Sends DOWN, MOVE and UP with one timestamp: DOWN at (300, 300), then MOVE and UP at x = 300
	 * + dx. With dx = -200 the finger moves 200 px left, past the pager's 24 dp threshold at any
	 * density below about 8, so the pager goes one page forward. A positive dx goes one page back.
	 */
	static void swipe(View view, float dx) {
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
			MotionEvent e = MotionEvent.obtain(t, t, step[0], 300 + dx * step[1], 300, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/**
	 * Unwraps a chooser Intent, whose inner Intent must have the given action. The file comes from
	 * EXTRA_STREAM for ACTION_SEND and from the data Uri otherwise. The Uri must use the file
	 * scheme, and its path becomes the returned File.
	 */
	static File file(Intent chooser, String action) {
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(action, inner.getAction());
		Uri uri = Intent.ACTION_SEND.equals(action) ? inner.getParcelableExtra(Intent.EXTRA_STREAM) : inner.getData();
		assertEquals("file", uri.getScheme());
		return new File(uri.getPath());
	}

	@Test
	public void pagerMovesSharesAndSetsAsWhatsapp() throws Exception {
		List<String> files = save("20240101_120000", "20240102_120000", "20240103_120000");
		Download_grid saved = openSaved();
		tile(saved, 1).performClick();
		PagerScreen pager = follow(saved);
		// The pager opens at the clicked index, here 1 of 3.
		assertEquals(1, pager.pager.getCurrentItem());

		// The buttons move one page at a time: from 1 to 2, then back twice to 0.
		pager.nextButton.performClick();
		assertEquals(2, pager.pager.getCurrentItem());
		pager.previousButton.performClick();
		pager.previousButton.performClick();
		assertEquals(0, pager.pager.getCurrentItem());
		// A leftward swipe from page 0 selects page 1, and the screen's currentIndex follows the
		// pager.
		swipe(pager.pager, -200);
		assertEquals(1, pager.pager.getCurrentItem());
		assertEquals(1, pager.currentIndex);

		// Sharing page 1 sends the middle file, which is at history index 1.
		pager.shareButton.performClick();
		assertEquals(new File(files.get(1)), file(nextStarted(pager), Intent.ACTION_SEND));

		// With no com.whatsapp package installed, the button only shows a toast and starts
		// nothing.
		pager.whatsappButton.performClick();
		assertEquals("Whatsapp is not installed!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(pager));
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		shadowOf(app().getPackageManager()).installPackage(whatsapp);
		// A rightward swipe returns to page 0, the newest file, which was written last as
		// files.get(2).
		swipe(pager.pager, 200);
		pager.whatsappButton.performClick();
		Intent chooser = nextStarted(pager);
		// The WhatsApp button sends ATTACH_DATA inside a chooser, with the inner Intent aimed at
		// the com.whatsapp package.
		assertEquals(new File(files.get(2)), file(chooser, "android.intent.action.ATTACH_DATA"));
		assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
	}
}
