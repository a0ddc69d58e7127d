/*
 * Drives the editor's three tile rows after reaching it through the camera job, with the content
 * server running so frames and overlays load over HTTP. Each test taps a tile and checks what the
 * editor then shows: the frame drawable and tool 3's state for effects, the photo's colour filter
 * for filters, and a newly blended bitmap for gradients.
 */
package com.jalverix.bestphotolabeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import model.EffectItem;

// The editor's three tile rows (Effect, Filter, Gradient), reached from StartScreen through the camera
public class EditorEffectsTest extends AppTest {

	StatusActivity editor() throws Exception {
		startServer();
		StatusActivity editor = openEditorFromCamera(start());
		// Waiting for the first frame to arrive means later checks compare against a drawable
		// already in place.
		waitFor(() -> editor.selectedFrame.getDrawable() != null);
		return editor;
	}

	/**
	 * A row's tiles sit in the LinearLayout that is its first child; the click goes to each tile's
	 * R.id.frame view.
	 */
	static void tap(RecyclerView row, int index) {
		((LinearLayout) row.getChildAt(0)).getChildAt(index).findViewById(R.id.frame).performClick();
	}

	@Test
	public void effectTilesLoadAndClearTheFrame() throws Exception {
		StatusActivity editor = editor();
		Drawable first = editor.selectedFrame.getDrawable();
		tap(editor.recyclerEffect, 3);
		waitFor(() -> editor.selectedFrame.getDrawable() != null && editor.selectedFrame.getDrawable() != first);
		assertTrue(editor.toolImages[3].isEnabled());
		// Tile 0 is the no-effect item: it clears the frame at once and disables tool 3, which
		// tile 2 enables again.
		tap(editor.recyclerEffect, 0);
		assertNull(editor.selectedFrame.getDrawable());
		assertFalse(editor.toolImages[3].isEnabled());
		tap(editor.recyclerEffect, 2);
		assertTrue(editor.toolImages[3].isEnabled());
		waitFor(() -> editor.selectedFrame.getDrawable() != null);
	}

	@Test
	public void filterTileTintsThePhoto() throws Exception {
		StatusActivity editor = editor();
		editor.toolImages[1].performClick();
		assertEquals(View.VISIBLE, editor.recyclerFilter.getVisibility());
		assertEquals(View.GONE, editor.recyclerEffect.getVisibility());
		tap(editor.recyclerFilter, 4);
		// The expected filter is built from the same item list the editor uses, with '#' put back
		// before the hex value is parsed.
		EffectItem item = EffectAdManager.getInstance().getColorItems().get(4);
		assertEquals(new PorterDuffColorFilter(Color.parseColor("#" + item.getValue()), item.getMode()),
				editor.selectedImage.getColorFilter());
		assertEquals(View.VISIBLE, editor.blurImage.getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gradientTileBlendsTheOverlay() throws Exception {
		StatusActivity editor = editor();
		Bitmap photo = EffectAdManager.getInstance().previewBitmap;
		editor.toolImages[2].performClick();
		assertEquals(View.VISIBLE, editor.recyclerGradient.getVisibility());
		tap(editor.recyclerGradient, 1);
		// The blend yields a new bitmap, so the wait ends once the drawable no longer holds the
		// original preview.
		waitFor(() -> ((BitmapDrawable) editor.selectedImage.getDrawable()).getBitmap() != photo);
		Bitmap blended = ((BitmapDrawable) editor.selectedImage.getDrawable()).getBitmap();
		assertEquals(photo.getWidth(), blended.getWidth());
		assertEquals(photo.getHeight(), blended.getHeight());
		assertEquals(View.VISIBLE, editor.blurImage.getVisibility());
		// the photo is grey 0xC0 and the overlay's red 0xC8; multiply darkens to about 0xC0 * 0xC8 / 255 (Glide
		// decodes the overlay as RGB_565, 0xCE, giving 155); darken, lighten, screen, add or overlay would not go below 0xC0
		assertEquals(0xC0, Color.red(photo.getPixel(8, 8)));
		assertEquals(0xC0 * 0xCE / 255, Color.red(blended.getPixel(8, 8)), 2);
	}
}
