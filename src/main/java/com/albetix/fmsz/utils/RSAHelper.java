/*
 * Encrypts a string with an RSA public key that HelloJni supplies Base64-encoded, rebuilding the
 * key and cipher on every call.
 */
package com.albetix.fmsz.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAHelper {

	/**
	 * 用HelloJni.sciFromJNI()的公钥加密，返回Base64（NO_WRAP）字符串
	 */
	public static String encrypt(String str) {
		try {
			byte[] keyBytes = Base64.decode(HelloJni.sciFromJNI(), Base64.DEFAULT);
			// The decoded bytes must be an X.509 SubjectPublicKeyInfo structure, or generatePublic
			// throws.
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// PKCS#1 padding caps the input at the key size in bytes minus 11. For a 2048-bit key
			// that is 245 UTF-8 bytes; longer text fails as a RuntimeException.
			return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
