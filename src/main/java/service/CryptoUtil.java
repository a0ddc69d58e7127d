package service;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Opens the app's encrypted settings: Base64 of a 12-byte IV followed by AES-GCM ciphertext,
// under the SHA-256 of the key string. A wrong key or damaged text fails the tag check and throws.
public class CryptoUtil {

	private static final int IV_LENGTH = 12;

	public static String decrypt(String key, String text) throws Exception {
		byte[] data = Base64.decode(text.trim(), Base64.DEFAULT);
		byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"),
				new GCMParameterSpec(128, Arrays.copyOf(data, IV_LENGTH)));
		byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(plain, StandardCharsets.UTF_8);
	}
}
