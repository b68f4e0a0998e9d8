package com.belnelia.docstudiopatient.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The transport encoding of the service's HTTP API: every query value the app sends and every
 * response body it receives is Triple-DES (DESede/CBC/PKCS5Padding) over the UTF-8 text, written
 * as Base64 (no line breaks). The key and IV are fixed protocol constants shared with the
 * backend, which calls these same methods.
 *
 * Neither method throws: null gives null, and decode gives "" for text that is not a value
 * encoded this way (the callers then fail to parse it as JSON).
 * No android.util.Log here, so that the backend stand-in can use the class outside Robolectric.
 */
public class Des3 {

	/** 24-byte DESede key */
	private static final String SECRET_KEY = "dsPatientTransportKey024";
	/** 8-byte CBC initialisation vector */
	private static final String IV = "ds01iv08";
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Key key = SecretKeyFactory.getInstance("DESede")
				.generateSecret(new DESedeKeySpec(SECRET_KEY.getBytes(UTF_8)));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key, new IvParameterSpec(IV.getBytes(UTF_8)));
		return cipher;
	}

	/** 加密: plain text -> Base64 of the DESede cipher text. */
	public static String encode(String plainText) {
		if (plainText == null) {
			return null;
		}
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(UTF_8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// only a broken JCE can get here: the key, IV and transformation are constants
			throw new IllegalStateException("DESede unavailable", e);
		}
	}

	/** 解密: Base64 of the DESede cipher text -> plain text; "" when the text is not such a value. */
	public static String decode(String encryptText) {
		if (encryptText == null) {
			return null;
		}
		byte[] data;
		try {
			data = Base64.decode(encryptText.trim(), Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			System.err.println("Des3.decode: not Base64");
			return "";
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF_8);
		} catch (GeneralSecurityException e) {
			System.err.println("Des3.decode: " + e);
			return "";
		}
	}
}
