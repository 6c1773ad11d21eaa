package com.bralatix.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES on Base64 text, with a 128-bit key made from the MD5 of the key string.
 */
public class Encrypt {
	/**
	 * Throws for text that is not such ciphertext.
	 */
	public static String decrypt(String key, String text) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5, "AES"));
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}
}
