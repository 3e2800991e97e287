package com.obbedor.app.core.security;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5 padding) keyed by any text: the MD5 digest of the key's UTF-8 bytes gives the
 * 8 key bytes (first half) and the IV (second half). Cipher text is written as lowercase hex.
 */
public class DesSecurity {

	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	private final SecretKey key;
	private final IvParameterSpec iv;

	public DesSecurity(String keyText) throws Exception {
		// MD5 gives 16 bytes. DESKeySpec takes the first 8, and the IV takes the last 8.
		byte[] digest = MessageDigest.getInstance("MD5").digest(keyText.getBytes("UTF-8"));
		key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(digest, 0));
		// The IV depends only on the key text, so equal plain texts under one key give equal
		// cipher texts.
		iv = new IvParameterSpec(digest, 8, 8);
	}

	public String encrypt(String plainText) throws Exception {
		// A new Cipher is made on each call, because one Cipher must not be shared between
		// threads.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		byte[] out = cipher.doFinal(plainText.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(out.length * 2);
		for (byte b : out) {
			// Masking with 0xF drops the sign of the byte: byte -1 gives "ff". Every byte takes
			// exactly two digits.
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}

	public String decrypt(String cipherText, String charset) throws Exception {
		if (cipherText.length() % 2 != 0)
			throw new IllegalArgumentException("odd length of hex text");
		byte[] in = new byte[cipherText.length() / 2];
		for (int i = 0; i < in.length; i++) {
			// parseInt with radix 16 also accepts uppercase hex. Values up to 255 wrap into the
			// signed byte.
			in[i] = (byte) Integer.parseInt(cipherText.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		// encrypt always writes UTF-8, so text from encrypt only reads back correctly with the
		// charset "UTF-8".
		return new String(cipher.doFinal(in), charset);
	}
}
