/*
 * Checks each editor tool reached from the home screen: the camera result opening the editor and a
 * cancel opening nothing, the colour wheel tinting the frame, sticker and text clipart being
 * added, resized by the zoom handle and removed, and saving the composed picture as a PNG before
 * the result screen's home button closes both screens. The helpers find a clipart's picture and
 * fake a one-step drag on its zoom handle.
 */
package com.jalverix.bestphotolabeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.a.a.StickerClipart;
import com.google.a.a.TextClipart;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The editor's jobs, each reached from the home screen: camera, Color, Sticker, Text, Save
public class EditorToolsTest extends AppTest {

	// The clipart's picture (its id is changed to the clipart's id + 10000)
	static ImageView image(ViewGroup clip) {
		// Only direct children are searched, and the first ImageView found is returned.
		for (int i = 0; i < clip.getChildCount(); i++) {
			if (clip.getChildAt(i) instanceof ImageView) {
				return (ImageView) clip.getChildAt(i);
			}
		}
		throw new AssertionError("clipart without a picture");
	}

	// A finger on the laid-out clipart's zoom handle, moved by (dx, dy) on the screen
	static void dragZoom(ViewGroup clip, int dx, int dy) {
		View zoom = clip.findViewById(R.id.zoom);
		// A DOWN at (100, 100) and one MOVE to (100 + dx, 100 + dy), both at event time 0, make
		// the whole gesture; no ACTION_UP follows.
		zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
	}

	@Test
	public void cameraPhotoOpensTheEditorAndCancelOpensNothing() throws Exception {
		StartScreen home = start();
		grantStorage();
		home.cameraBtn.performClick();
		Intent capture = nextStarted(home);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output Uri lies under the external images content Uri, so the picture is written
		// through the content resolver.
		assertTrue(photo.toString(), photo.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
		byte[] picture = Files.readAllBytes(new File(SERVER_FILES, "overlays/1.png").toPath());
		try (OutputStream out = app().getContentResolver().openOutputStream(photo)) {
			out.write(picture);
		}
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
		Intent open = nextStarted(home);
		assertEquals(SecondScreen.class.getName(), open.getComponent().getClassName());
		assertEquals(photo, open.getData());
		// SecondScreen is built from the very Intent the home screen started, and the editor it
		// starts is followed from there.
		StatusActivity editor = follow(Robolectric.buildActivity(SecondScreen.class, open).setup().get());
		Bitmap shown = ((BitmapDrawable) editor.selectedImage.getDrawable()).getBitmap();
		// The editor shows the shared previewBitmap object itself, at the picture's full size as
		// read by the bounds-only decode below.
		assertSame(editor.config.previewBitmap, shown);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(picture, 0, picture.length, size);
		assertEquals(size.outWidth, shown.getWidth());
		assertEquals(size.outHeight, shown.getHeight());
		// the photo is on screen: the empty banner below the tools takes no room from it
		Rect onScreen = new Rect();
		assertTrue(editor.photoFrame.getGlobalVisibleRect(onScreen));
		assertEquals(editor.photoSize, onScreen.width());
		// More than half the square photo must be visible, e.g. a photoSize of 720 needs a visible
		// height of at least 361 pixels.
		assertTrue(onScreen.toString(), onScreen.height() > editor.photoSize / 2);

		home.cameraBtn.performClick();
		// The second capture Intent is taken here to answer it, so the assertNull below sees only
		// what the cancel started.
		shadowOf(home).receiveResult(nextStarted(home), Activity.RESULT_CANCELED, null);
		assertNull(nextStarted(home));
	}

	@Test
	public void colorWheelTintsTheFrame() throws Exception {
		StatusActivity editor = openEditorFromCamera(start());
		assertNull(editor.selectedFrame.getColorFilter());
		editor.toolImages[3].performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		assertTrue(wheel.isShowing());
		ColorPicker picker = (ColorPicker) wheel.findViewById(R.id.picker);
		picker.setColor(Color.BLUE);
		assertEquals(new PorterDuffColorFilter(picker.getColor(), PorterDuff.Mode.SRC_ATOP),
				editor.selectedFrame.getColorFilter());
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp") // the screen the app is laid out for: the sticker fits the photo
	public void stickerTileAddsAClipartThatCloses() throws Exception {
		StatusActivity editor = openEditorFromCamera(start());
		editor.toolImages[4].performClick();
		AdapterView<?> grid = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
		Adapter tiles = grid.getAdapter();
		assertEquals(97, tiles.getCount());
		tiles.getView(6, null, grid).performClick();
		assertEquals(1, editor.clipContainer.getChildCount());
		StickerClipart sticker = (StickerClipart) editor.clipContainer.getChildAt(0);
		assertNotNull(image(sticker).getDrawable());
		// a diagonal drag of the zoom handle grows the square sticker about its centre
		shadowOf(Looper.getMainLooper()).idle();
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
		int size = sticker.getWidth();
		// The centre is margin plus half the size, and after the drag the same formula must give
		// the same point, e.g. left 100 and width 200 give 200, so a width of 240 needs a left
		// margin of 80.
		int centreX = at.leftMargin + size / 2, centreY = at.topMargin + sticker.getHeight() / 2;
		// The drag is 30 right and 10 down, not along the diagonal, yet the sticker must stay
		// square.
		dragZoom(sticker, 30, 10);
		assertTrue(at.width > size);
		assertEquals(at.width, at.height);
		assertEquals(centreX, at.leftMargin + at.width / 2);
		assertEquals(centreY, at.topMargin + at.height / 2);
		sticker.findViewById(R.id.close).performClick();
		assertEquals(0, editor.clipContainer.getChildCount());
	}

	@Test
	public void textDialogAddsStyledTextAndRefusesEmptyText() throws Exception {
		StatusActivity editor = openEditorFromCamera(start());
		editor.toolImages[5].performClick();
		Dialog text = ShadowDialog.getLatestDialog();
		// Saving before any text is typed shows a toast and adds no clipart.
		text.findViewById(R.id.save_btn).performClick();
		assertEquals("Please enter yout text", ShadowToast.getTextOfLatestToast());
		assertEquals(0, editor.clipContainer.getChildCount());
		// the shadow toggle looks different off and on
		ImageView shadow = (ImageView) text.findViewById(R.id.shadow);
		// The toggle's look is read from its GradientDrawable fill colour; the second click turns
		// it back, so the text added later keeps the starting state.
		int on = ((GradientDrawable) shadow.getDrawable()).getColor().getDefaultColor();
		shadow.performClick();
		assertNotEquals(on, ((GradientDrawable) shadow.getDrawable()).getColor().getDefaultColor());
		shadow.performClick();

		text.findViewById(R.id.change_color).performClick();
		Dialog colors = ShadowDialog.getLatestDialog();
		((ColorPicker) colors.findViewById(R.id.colorPicker1)).setColor(Color.RED);
		// Confirming the colour dialog sets the text field's colour, checked on the field before
		// any clipart exists.
		colors.findViewById(R.id.save_btn).performClick();
		assertEquals(Color.RED, editor.textInput.getCurrentTextColor());
		text.findViewById(R.id.change_font).performClick();
		AdapterView<?> fonts = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		fonts.getAdapter().getView(30, null, fonts).performClick();
		assertSame(editor.fonts[30], editor.textInput.getTypeface());
		editor.textInput.setText("Hello");
		text.findViewById(R.id.save_btn).performClick();
		assertEquals(1, editor.clipContainer.getChildCount());
		TextClipart clip = (TextClipart) editor.clipContainer.getChildAt(0);
		assertNotNull(image(clip).getDrawable());
		assertFalse(text.isShowing());
		// turned by 45 degrees, a drag of the zoom handle along the screen's x axis widens the text by the drag's
		// share along its own x axis and narrows it by its share along its y axis
		shadowOf(Looper.getMainLooper()).idle();
		int width = clip.getWidth(), height = clip.getHeight();
		clip.setRotation(45);
		dragZoom(clip, 30, 0);
		// E.g. 30 × cos 45° is about 21.2, cut to 21, so the width must grow by 42 and the height
		// shrink by 42.
		int share = (int) (30 * Math.cos(Math.toRadians(45)));
		assertEquals(width + 2 * share, clip.getLayoutParams().width);
		assertEquals(height - 2 * share, clip.getLayoutParams().height);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveWritesThePngAndResultHomeClosesTheEditor() throws Exception {
		startServer();
		// A 16×16 all-blue photo makes any pixel the frame leaves clear predictable as pure blue.
		Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, picture);
		StatusActivity editor = openEditorFromCamera(start(), picture.toByteArray());
		waitFor(() -> editor.progressBar.getVisibility() == View.GONE && editor.selectedFrame.getDrawable() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso fades the frame in over 200 ms
		// a file where the folder should be: nothing is written, so no result screen opens
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Photo Coloring Effect");
		folder.getParentFile().mkdirs();
		// createNewFile succeeds only if nothing was at that path, so the plain file now sits
		// where the save folder goes.
		assertTrue(folder.createNewFile());
		editor.saveButton.performClick();
		waitFor(() -> "Image could not be saved".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted(editor));
		assertTrue(folder.delete());
		editor.saveButton.performClick();
		// peek leaves the Intent queued, so nextStarted below still receives it.
		waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent toResult = nextStarted(editor);
		assertEquals(Result.class.getName(), toResult.getComponent().getClassName());
		File png = new File(toResult.getStringExtra("PATH"));
		assertEquals(folder, png.getParentFile());
		// The name is the fixed prefix, a group of 8 digits and one of 6, then .png, e.g.
		// magic_photo_art_12345678_123456.png.
		assertTrue(png.getName(), png.getName().matches("magic_photo_art_\\d{8}_\\d{6}\\.png"));
		Bitmap saved = BitmapFactory.decodeFile(png.getPath());
		// The saved size matches the laid-out photo frame, not the 16×16 photo.
		assertEquals(editor.photoFrame.getWidth(), saved.getWidth());
		assertEquals(editor.photoFrame.getHeight(), saved.getHeight());
		// the first frame lies over the photo: its border at the edge, the photo through its middle
		int border = BitmapFactory.decodeFile(new File(SERVER_FILES, "frames/1.png").getPath()).getPixel(0, 0);
		// The corner is compared with the frame file's own pixel, which holds only once Picasso's
		// fade-in has ended, hence the 250 ms idle above.
		assertEquals(border, saved.getPixel(0, 0));
		assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));

		Result result = Robolectric.buildActivity(Result.class, toResult).setup().get();
		result.findViewById(R.id.home_btn).performClick();
		assertTrue(result.isFinishing());
		// The result code Result set while finishing is handed back to the editor as its activity
		// result, after which the editor finishes too.
		shadowOf(editor).receiveResult(toResult, shadowOf(result).getResultCode(), null);
		assertTrue(editor.isFinishing());
	}
}
