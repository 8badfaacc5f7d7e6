/*
 * Seals stored strings with AES in CBC mode with PKCS5 padding. key() derives the key from a fixed
 * string on every call, so encrypt and decrypt agree on any install. encrypt puts a fresh random
 * 16-byte IV before the cipher text and Base64-encodes both together, and decrypt splits them
 * apart again.
 */
package pro.sytelor.andromeda;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords and settings the app stores: AES with the app's own key, a random IV in
 * front of the cipher text, all as Base64 text.
 */
public class Crypto {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static class EncryptException extends Exception {
		public EncryptException(Exception cause) {
			super(cause.getMessage(), cause);
		}
	}

	public static class DecryptException extends Exception {
		public DecryptException(Exception cause) {
			super(cause.getMessage(), cause);
		}
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest("pro.sytelor.andromeda.Crypto".getBytes(StandardCharsets.UTF_8));
		// The first 16 bytes of the SHA-256 digest give a 128-bit AES key.
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public static String encrypt(String text) throws EncryptException {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new IV on each call makes the same text encrypt differently every time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			// "abc" pads to one 16-byte block, so with the IV the result is 32 bytes, or 44 Base64
			// characters.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new EncryptException(e);
		}
	}

	public static String decrypt(String text) throws DecryptException {
		try {
			byte[] data = Base64.decode(text, Base64.NO_WRAP);
			// Padding always leaves at least one block after the IV, so 16 bytes or fewer cannot
			// have come from encrypt.
			if (data.length <= IV_LENGTH)
				throw new GeneralSecurityException("Not an encrypted value");
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new DecryptException(e);
		}
	}
}
