package com.galsanix.vividruntime.support;

/**
 * Turns bytes (an AES result) into text that can be stored in preferences, files or a query:
 * two lower-case hex digits per byte. StringDecoder reads it back.
 */
public final class Encryptor {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public String encrypt(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Masking with 0x0f drops the sign bits that >> copies from a negative byte: -91
			// (0xa5) gives "a5".
			sb.append(DIGITS[(data[i] >> 4) & 0x0f]);
			sb.append(DIGITS[data[i] & 0x0f]);
		}
		return sb.toString();
	}
}
