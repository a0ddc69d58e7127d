/*
 * Base for the Robolectric tests. Before each test it clears the Picasso and Glide singletons and
 * the process-wide HTTP response cache, so no loader or cached image carries over from an earlier
 * test; after each test it stops the content server if one was started. Its helpers drive the app
 * as a user would: start the home screen, grant storage, build each screen from the Intent the
 * previous one started, and advance the main looper until image loads from background threads
 * land.
 */
package com.jalverix.bestphotolabeffect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ResponseCache;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Shared steps of the job tests: the content server, fresh image loaders, and the app's own ways into its screens
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final File SERVER_FILES = new File("stubs/contentserver/files");
	HttpServer server;

	@Before
	public void freshLoaders() throws Exception {
		// Reflection sets each private static field to null, so a loader built in an earlier test,
		// with its cache and application, is not reused.
		clearStatic(Class.forName("com.squareup.picasso.Picasso"), "singleton");
		clearStatic(Class.forName("com.bumptech.glide.Glide"), "glide");
		ResponseCache.setDefault(null);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	void startServer() throws Exception {
		server = ContentServer.start(SERVER_FILES, ContentServer.DEFAULT_PORT);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void grantStorage() {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	static StartScreen start() {
		return Robolectric.buildActivity(StartScreen.class).setup().get();
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	// Builds the screen the activity just started, as the system would from its Intent
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = nextStarted(from);
		// The screen's class is looked up by the name in the Intent's component, so the Intent
		// must be explicit; an implicit one has no component and this line throws.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	// Waits, moving the main looper's clock, until the condition holds (Picasso and Glide answer on real threads)
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// Each round moves the looper's clock 50 ms, running what was posted, then sleeps 20 ms of
		// real time so other threads can post; after 10 s of wall time the loop stops and the
		// assert reports it.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}

	// The camera job: the photo the camera writes behind the app's Uri opens the editor on it
	static StatusActivity openEditorFromCamera(StartScreen home) throws Exception {
		return openEditorFromCamera(home, Files.readAllBytes(new File(SERVER_FILES, "color/thumb.png").toPath()));
	}

	static StatusActivity openEditorFromCamera(StartScreen home, byte[] picture) throws Exception {
		// Storage is granted before the tap; the test writes the picture behind the capture
		// Intent's EXTRA_OUTPUT Uri as a camera would, and the OK result starts SecondScreen,
		// which in turn starts the editor.
		grantStorage();
		home.cameraBtn.performClick();
		Intent capture = nextStarted(home);
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream out = app().getContentResolver().openOutputStream(photo);
		out.write(picture);
		out.close();
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
		SecondScreen second = follow(home);
		return follow(second);
	}
}
