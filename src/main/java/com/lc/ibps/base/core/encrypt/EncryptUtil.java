/*
 * Turns Base64 ciphertext back into UTF-8 text with AES in ECB mode under a key fixed in the
 * class; every failure, from bad Base64 to wrong padding, comes out as a BaseException.
 */
package com.lc.ibps.base.core.encrypt;

import com.lc.ibps.base.core.exception.BaseException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具：AES/ECB/PKCS5Padding，密文为Base64文本。
 * 密文可用 openssl enc -aes-128-ecb -K 加上KEY的十六进制 生成（见README）。
 */
public class EncryptUtil {
	private static final byte[] KEY = "ibps.datasource!".getBytes(StandardCharsets.US_ASCII);

	private EncryptUtil() {
	}

	/**
	 * 解密Base64文本，返回明文。
	 */
	public static String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// trim() drops surrounding whitespace so a padded value still decodes; a null text
			// throws inside the try and is wrapped as well.
			byte[] plain = cipher.doFinal(Base64.getDecoder().decode(text.trim()));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new BaseException("decrypt failed: " + e.getMessage(), e);
		}
	}
}
