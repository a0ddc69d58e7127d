/*
 * Starts the content server and the home screen, waits until the first promo tile loses its
 * default text, and runs six seconds of main-looper time. It then draws the decor view into a
 * bitmap and saves it as target/home.png.
 */
package com.jalverix.bestphotolabeffect;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

// The app's start: StartScreen from the manifest with the content server running; writes a screenshot of the home screen
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

	@Test
	public void launch() throws Exception {
		startServer();
		StartScreen home = start();
		waitFor(() -> !home.valentineGifText.getText().toString().startsWith("Photo Magic Art"));
		// Six seconds is past the splash, which StartScreenTest finds still shown at 5000 ms and
		// gone at 6000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		View screen = home.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/home.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen: " + png);
	}
}
