/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes the 16-byte digest as 32 lower-case hex
 * characters; null gives null.
 */
package com.belnelia.docstudiopatient.security;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text (UTF-8), as 32 lower-case hex digits.
 */
public class MD5Encrypt {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String encryptMD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// High nibble first. The shift sign-extends negative bytes, so the & 0x0f keeps
				// only four bits; for example byte -1 (0xff) gives "ff".
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5, so this wraps a checked exception that should
			// not occur.
			throw new IllegalStateException("MD5 unavailable", e);
		}
	}
}
