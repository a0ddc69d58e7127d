/*
 * Checks the settings that EffectAdManager holds once the app has started against the running
 * content server. It covers the path parts, the frame and overlay item files, which must each
 * answer 200 through buildPath, and the colour items' hex codes and modes.
 */
package com.jalverix.bestphotolabeffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import contentserver.ContentServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import model.EffectItem;

import org.junit.Test;

// The decoded settings and the item lists built from them point at files the content server serves
public class SettingsTest extends AppTest {

	@Test
	public void settingsGiveServedUrls() throws Exception {
		startServer();
		EffectAdManager config = EffectAdManager.getInstance();
		// pathParts is cleared on the shared instance first, so the assertion proves that start()
		// filled it, not an earlier test.
		config.pathParts = null;
		start();
		assertArrayEquals(new String[] { "http://127.0.0.1:" + ContentServer.DEFAULT_PORT + "/", "frames/thumb/",
				"frames/", "overlays/thumb/", "overlays/", "color/thumb.png", "multiply" }, config.pathParts);
		List<String> paths = new ArrayList<>();
		paths.add(config.pathParts[5]);
		List<EffectItem> frames = config.getFrameItems();
		// Frame item 0 has no thumbnail or value, so it is only checked for nulls and is left out
		// of the requests.
		assertNull(frames.get(0).getThumb());
		assertNull(frames.get(0).getValue());
		for (EffectItem item : frames.subList(1, frames.size())) {
			paths.add(item.getThumb());
			paths.add(item.getValue());
		}
		for (EffectItem item : config.getOverlayItems()) {
			paths.add(item.getThumb());
			paths.add(item.getValue());
		}
		for (String path : paths) {
			HttpURLConnection get = (HttpURLConnection) new URL(config.buildPath(path)).openConnection();
			assertEquals(path, 200, get.getResponseCode());
			get.disconnect();
		}
		for (EffectItem item : config.getColorItems()) {
			// parseColor throws IllegalArgumentException on a malformed code, which fails the
			// test.
			Color.parseColor("#" + item.getThumb());
			Color.parseColor("#" + item.getValue());
			assertNotNull(item.getMode());
		}
	}
}
