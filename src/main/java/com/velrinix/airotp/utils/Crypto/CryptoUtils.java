package com.velrinix.airotp.utils.Crypto;

import android.util.Log;

/**
 * AES string encryption under a text key; the work is done by AES256Util.
 */
public class CryptoUtils {
	private final String key;

	public CryptoUtils(String key) {
		this.key = key;
	}

	/** Returns the Base64 cipher text, or null when encryption fails. */
	public String aes256EncryptString(String plain) {
		try {
			return new AES256Util(key).encrypt(plain);
		} catch (Exception e) {
			Log.d("AirOTP", "CryptoUtils[aes256EncryptString] " + e.toString());
			return null;
		}
	}

	/** Returns the plain text, or null when the text cannot be decrypted with this key. */
	public String aes256DecryptString(String cipherText) {
		try {
			return new AES256Util(key).decrypt(cipherText);
		} catch (Exception e) {
			Log.d("AirOTP", "CryptoUtils[aes256DecryptString] " + e.toString());
			return null;
		}
	}
}
