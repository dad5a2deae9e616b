/*
 * Turns the platform MD5 digest into a lowercase hex string.
 */
package com.albetix.fmsz.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 返回小写十六进制的MD5值
	 */
	public static String hexdigest(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps the byte unsigned, so -1 becomes 255 and prints as ff; %02x pads
				// to two digits, giving 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
