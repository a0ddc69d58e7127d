/*
 * Fills the media store with photos and walks the gallery from the home screen: the folder grid
 * lists each folder once, a folder's tile switches to that folder's photo grid, back returns to
 * the folders, and a photo opens SecondScreen and then the editor. With no media the gallery shows
 * a toast, and back closes it.
 */
package com.jalverix.bestphotolabeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// The gallery: folders, a folder's photos, a photo opening the editor, back; no media
public class GalleryTest extends AppTest {

	// A photo written into the device's media store; returns its file path
	static String addPhoto(String folder, String name) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		// Inserting with RELATIVE_PATH puts the photo in that folder; the DATA column then gives
		// the path the gallery is expected to list.
		Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = app().getContentResolver().openOutputStream(uri)) {
			out.write(Files.readAllBytes(new File(SERVER_FILES, "overlays/1.png").toPath()));
		}
		try (Cursor c = app().getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	static GalleryActivity openGallery() throws Exception {
		StartScreen home = start();
		grantStorage();
		home.galleryBtn.performClick();
		return follow(home);
	}

	static View tile(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	static String name(GridView grid, int position) {
		return ((TextView) tile(grid, position).findViewById(R.id.details)).getText().toString();
	}

	@Test
	public void foldersPhotosAndEditor() throws Exception {
		String a = addPhoto("Pictures/", "a.png");
		String b = addPhoto("Pictures/", "b.png");
		String c = addPhoto("DCIM/", "c.png");
		GalleryActivity gallery = openGallery();
		GridView folders = gallery.photoGrid;
		// Three photos in two folders give two folder tiles; the test does not rely on their
		// order, so names are compared as a set and the DCIM tile's position is looked up.
		assertEquals(2, folders.getAdapter().getCount());
		assertEquals(new HashSet<>(Arrays.asList("Pictures", "DCIM")), new HashSet<>(Arrays.asList(name(folders, 0), name(folders, 1))));
		int dcim = name(folders, 0).equals("DCIM") ? 0 : 1;

		// 1 - dcim picks the other tile, Pictures, which holds a and b.
		tile(folders, 1 - dcim).performClick();
		assertEquals(View.VISIBLE, gallery.folderGrid.getVisibility());
		assertEquals(View.GONE, folders.getVisibility());
		assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(gallery.photoPaths));
		assertEquals(2, gallery.folderGrid.getAdapter().getCount());

		// Back from a folder's photos returns to the folder grid instead of closing the gallery.
		gallery.onBackPressed();
		assertEquals(View.GONE, gallery.folderGrid.getVisibility());
		assertEquals(View.VISIBLE, folders.getVisibility());
		assertFalse(gallery.isFinishing());

		tile(folders, dcim).performClick();
		assertEquals(Arrays.asList(c), gallery.photoPaths);
		tile(gallery.folderGrid, 0).performClick();
		SecondScreen second = follow(gallery);
		// The editor is opened with a file Uri built from the photo's path, and SecondScreen goes
		// on to start StatusActivity.
		assertEquals(Uri.fromFile(new File(c)), second.getIntent().getData());
		assertEquals(StatusActivity.class.getName(), nextStarted(second).getComponent().getClassName());
	}

	@Test
	public void noMediaThenBackCloses() throws Exception {
		GalleryActivity gallery = openGallery();
		// The toast shows as soon as the gallery opens, and back with no folder open finishes it.
		assertEquals("No Media file available", ShadowToast.getTextOfLatestToast());
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
	}
}
