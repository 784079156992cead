/*
 * Decrypts Base64 text from the server with DES under the given key and returns the UTF-8
 * plaintext. A wrong key, bad padding or malformed Base64 throws to the caller.
 */
package com.coder.kzxt.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 服务器返回内容的解密（DES/ECB/PKCS5Padding，Base64文本）
 */
public class Decrypt_Utils {

	public static String decode(String key, String data) throws Exception {
		// DESKeySpec uses only the first eight key bytes and throws if fewer are given.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		byte[] plain = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}
