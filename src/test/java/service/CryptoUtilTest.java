/*
 * Checks CryptoUtil.decrypt with two keys and a separator read from strings.xml. The outer key
 * opens the octra asset into seven entries, and the inner key opens the last of them. Swapped keys
 * throw, and so does a single flipped bit in the asset.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The settings asset opens with the right keys only, and only when intact
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

	/**
	 * Takes the first string resource with that name through a non-greedy match. The result of
	 * find is not checked, so a missing name throws IllegalStateException from group.
	 */
	static String string(String xml, String name) {
		Matcher m = Pattern.compile("<string name=\"" + name + "\">(.*?)</string>").matcher(xml);
		m.find();
		return m.group(1);
	}

	@Test
	public void decryptOpensOnlyIntactTextWithItsKey() throws Exception {
		String xml = Files.readString(Path.of("src/main/res/values/strings.xml"));
		String outerKey = string(xml, "google_interstitial"), innerKey = string(xml, "google_banner");
		String octra = Files.readString(Path.of("src/main/assets/octra"));
		String[] entries = CryptoUtil.decrypt(outerKey, octra).split(string(xml, "s8"));
		assertEquals(7, entries.length);
		assertEquals("multiply", CryptoUtil.decrypt(innerKey, entries[6]));
		assertThrows(Exception.class, () -> CryptoUtil.decrypt(innerKey, octra));
		assertThrows(Exception.class, () -> CryptoUtil.decrypt(outerKey, entries[6]));
		byte[] data = Base64.getDecoder().decode(octra.trim());
		// XOR with 1 flips the lowest bit of the middle byte, leaving the length and the Base64
		// form intact.
		data[data.length / 2] ^= 1;
		assertThrows(Exception.class, () -> CryptoUtil.decrypt(outerKey, Base64.getEncoder().encodeToString(data)));
	}
}
