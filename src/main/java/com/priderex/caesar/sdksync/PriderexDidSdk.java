package com.priderex.caesar.sdksync;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the values the did server sends. Protocol: Base64 of (16-byte IV + AES/CBC/PKCS5
 * ciphertext of the UTF-8 text), the AES key being SHA-256 of the app's secret (appKey).
 */
public final class PriderexDidSdk {
	private static PriderexDidSdk instance;

	private volatile byte[] key;

	public static synchronized PriderexDidSdk getInstance() {
		if (instance == null) {
			instance = new PriderexDidSdk();
		}
		return instance;
	}

	/** Sets the secret of the app whose answer is decrypted next. */
	public void setAppKey(String appKey) throws GeneralSecurityException {
		key = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
	}

	public String decrypted(String cipherText) throws GeneralSecurityException {
		byte[] all = Base64.decode(cipherText, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
				new IvParameterSpec(Arrays.copyOfRange(all, 0, 16)));
		return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
	}
}
