/*
 * Runs the text through the platform's MD5 MessageDigest and writes the 16 result bytes as hex,
 * high half of each byte first; a null text throws NullPointerException.
 */
package com.obbedor.app.core.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text's UTF-8 bytes, as 32 lowercase hex digits.
 */
public class MD5 {

	public static String md5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(32);
		for (byte b : digest) {
			// Masking with 0xF drops the sign of negative bytes: byte -1 gives 15 and 15, written
			// "ff".
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}
}
