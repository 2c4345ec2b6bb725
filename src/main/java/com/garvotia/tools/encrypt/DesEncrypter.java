/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, using a key built from a
 * fixed constant; the ciphertext travels as uppercase hex. Both directions build a fresh Cipher on
 * each call and return null on any failure.
 */
package com.garvotia.tools.encrypt;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密，密文为16进制字符串（可直接放入URL参数）
 */
public class DesEncrypter {

	private static final String KEY = "garvotia";

	private static final Charset UTF8 = Charset.forName("utf-8");

	public static String encrypt(String text) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : data) {
				// Each byte becomes two uppercase hex digits; for example, byte -1 masked to 255
				// gives FF.
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String text) {
		try {
			// Accepts the hex form that encrypt produces; bad hex or bad padding ends in the catch
			// and returns null.
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(StringUtil.HexString2Bytes(text)), UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(UTF8))));
		return cipher;
	}
}
