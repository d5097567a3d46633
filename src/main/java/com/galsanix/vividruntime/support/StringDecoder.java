package com.galsanix.vividruntime.support;

/**
 * Reads the text that Encryptor writes (two hex digits per byte) back into bytes. Text that is
 * not of that form throws IllegalArgumentException.
 */
public final class StringDecoder {

	public byte[] decode(String text) {
		// Empty text gives an empty array.
		if (text.length() % 2 != 0) {
			throw new IllegalArgumentException("odd length");
		}
		byte[] ret = new byte[text.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			// Character.digit also accepts upper-case, so this reads more than Encryptor writes.
			// It returns -1 for a character that is not hex.
			int hi = Character.digit(text.charAt(i * 2), 16);
			int lo = Character.digit(text.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex digit at " + (i * 2));
			}
			ret[i] = (byte) ((hi << 4) | lo);
		}
		return ret;
	}
}
