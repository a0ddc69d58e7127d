// Writes the app's encrypted settings assets (octra, array1.json, array2.json) for a content server.
// Run from the project folder: java tools/MakeConfig.java [base URL, default http://127.0.0.1:8765/]
// The keys are the strings google_interstitial, google_banner and the separator s8 in res/values/strings.xml.
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MakeConfig {

	public static void main(String[] args) throws Exception {
		// The other values are appended straight onto the base URL, so it should end with a slash.
		String base = args.length > 0 ? args[0] : "http://127.0.0.1:8765/";
		String strings = Files.readString(Path.of("src/main/res/values/strings.xml"));
		Path assets = Path.of("src/main/assets");
		// Each of these seven values is sealed on its own under the google_banner string, and
		// their order is kept in the joined text.
		String[] entries = { base, "frames/thumb/", "frames/", "overlays/thumb/", "overlays/", "color/thumb.png",
				"multiply" };
		List<String> sealed = new ArrayList<>();
		for (String entry : entries) {
			sealed.add(encrypt(string(strings, "google_banner"), entry));
		}
		// The sealed pieces are joined with the s8 string, and the joined text is sealed again
		// under google_interstitial, so octra holds two layers.
		String joined = String.join(string(strings, "s8"), sealed);
		Files.writeString(assets.resolve("octra"), encrypt(string(strings, "google_interstitial"), joined));
		// These two files are sealed under the literal key string, not a strings.xml value, and
		// each holds only the base URL plus a suffix.
		Files.writeString(assets.resolve("array1.json"), encrypt("YourSecKey", base + "apps.json"));
		Files.writeString(assets.resolve("array2.json"), encrypt("YourSecKey", base + "logos/"));
	}

	static String string(String xml, String name) {
		// Takes the text of the first element with that name exactly as written in the file, so
		// XML entities stay escaped; a missing name throws.
		Matcher m = Pattern.compile("<string name=\"" + name + "\">(.*?)</string>").matcher(xml);
		if (!m.find()) {
			throw new IllegalStateException("no string " + name);
		}
		return m.group(1);
	}

	static String encrypt(String key, String text) throws Exception {
		// A new random 12-byte IV on each call makes the same text seal differently on every run.
		// The result is Base64 of the IV followed by the ciphertext and its 16-byte tag, the
		// layout that CryptoUtil.decrypt reads back.
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "AES"), new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return Base64.getEncoder().encodeToString(out);
	}
}
