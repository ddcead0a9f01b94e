/*
 * Computes a time-based one-time password from a shared secret string. The secret's bytes are
 * turned into hex, and the current Unix time is divided into 60-second steps. That step counter,
 * written as 16 hex digits, is run through HMAC-SHA256 with the key bytes. The last hash byte
 * picks a 4-byte window, which is read as a 31-bit integer, cut down to the requested number of
 * decimal digits and left-padded with zeros. Both public getOTPString overloads follow this path,
 * and any exception inside it is logged and yields null.
 */
package com.velrinix.airotp.module.otp;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TimeBasedOTP {
	private static final int[] DIGITS_POWER = {1,10,100,1000,10000,100000,1000000,10000000,100000000 };
	
	private static byte[] hmac_sha(String crypto, byte[] keyBytes, byte[] text) {
		try {
			Mac hmac = Mac.getInstance(crypto);
			SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
			hmac.init(macKey);
			return hmac.doFinal(text);
		} catch (GeneralSecurityException gse) {
			throw new UndeclaredThrowableException(gse);
		}
	}

	/**
	 * The "10" prefix keeps leading zero bytes. For "00ff", BigInteger("1000ff",16) gives
	 * {0x10,0x00,0xff}, and dropping the first byte leaves {0x00,0xff}.
	 */
	private static byte[] hexStr2Bytes(String hex) {
		// Adding one byte to get the right conversion
		// Values starting with "0" can be converted
		byte[] bArray = new BigInteger("10" + hex, 16).toByteArray();
		// Copy all the REAL bytes, not the "first"
		byte[] ret = new byte[bArray.length - 1];
		for (int i = 0; i < ret.length; i++)
			ret[i] = bArray[i + 1];
		return ret;
	}

	private static String generateTOTP(String key, String time, String returnDigits) {
		return generateTOTP(key, time, returnDigits, "HmacSHA1");
	}

	private static String generateTOTP256(String key, String time, String returnDigits) {
		return generateTOTP(key, time, returnDigits, "HmacSHA256");
	}

	private static String generateTOTP512(String key, String time, String returnDigits) {
		return generateTOTP(key, time, returnDigits, "HmacSHA512");
	}

	private static String generateTOTP(String key, String time, String returnDigits, String crypto) {
		// Integer.decode also accepts hex or octal prefixes. The value indexes DIGITS_POWER, so
		// anything above 8, below 0 or non-numeric throws here, and the public callers turn that
		// into a null result.
		int codeDigits = Integer.decode(returnDigits).intValue();
		String result = null;

		// Using the counter
		// First 8 bytes are for the movingFactor
		// Compliant with base RFC 4226 (HOTP)
		while (time.length() < 16)
			time = "0" + time;

		// Get the HEX in a Byte[]
		byte[] msg = hexStr2Bytes(time);
		byte[] k = hexStr2Bytes(key);

		// crypto names a JCE Mac algorithm, and hmac_sha rethrows an unknown name or a rejected
		// key as an unchecked exception.
		byte[] hash = hmac_sha(crypto, k, msg);

		// put selected bytes into result int
		int offset = hash[hash.length - 1] & 0xf;

		// offset is 0 to 15, so offset+3 is at most 18, which fits even a 20-byte SHA-1 hash.
		// Masking the top byte with 0x7f keeps the value non-negative, so the remainder below is
		// never negative.
		int binary = ((hash[offset] & 0x7f) << 24)
				| ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);

		// For 8 digits this keeps binary % 100000000; for example, 1234567890 becomes 34567890.
		int otp = binary % DIGITS_POWER[codeDigits];
		
		result = Integer.toString(otp);
		
		// Puts back the leading zeros that Integer.toString drops; for example, 4567 with 8 digits
		// becomes 00004567.
		while (result.length() < codeDigits) {
			result = "0" + result;
		}
		
		return result;
	}
	
	//Time based OTP, 8 digits, HmacSHA256
	public static String getOTPString(String key) {
		// A null or empty key makes StringToHex return null, and that null is passed straight back
		// without generating anything.
		String hex_key = StringToHex(key);
		if(TextUtils.isEmpty(hex_key)){
			return hex_key;
		}

    	String strOtp	= null;
		try{
			long long_OTPCycle			= 0;

			// Base time: UNIX epoch
			String strTimeCycle			= "0000000000000000";

			long currentTime		= System.currentTimeMillis();
			long long_currentTime	= TimeUnit.MILLISECONDS.toSeconds(currentTime);
			// OTP time step: 60 seconds
			String strTD  			= "0000003C";

			// The counter is the number of whole 60-second steps since the epoch (0x3C = 60). For
			// example, 600 seconds gives 10, which becomes hex "A" and is then padded to
			// "000000000000000A".
			long_OTPCycle	= long_currentTime  - Long.parseLong(strTimeCycle, 16);
	    	long_OTPCycle	= long_OTPCycle / Long.parseLong(strTD, 16);
			String timeHexa	= Long.toHexString(long_OTPCycle).toUpperCase();
	    	while(true) {
				if (timeHexa.length()<16) {
					timeHexa = "0" + timeHexa;
				}else
					break;
			}
	   		strOtp  = generateTOTP(hex_key, timeHexa, "8", "HmacSHA256");

			Log.d("AirOTP", "TimeBasedOTP : strOtp generated");
	   	}
     	catch(Exception e){
			Log.d("AirOTP", "TimeBasedOTP : Exception - " +e.getMessage());
     	}
		return strOtp;
	}

	/**
	 * Same as the one-argument form, except the digit count comes from length. A null or empty
	 * length falls back to "8".
	 */
	public static String getOTPString(String key, String length) {
		String hex_key = StringToHex(key);
		if(TextUtils.isEmpty(hex_key)){
			return hex_key;
		}

    	String strOtp	= null;
		try{
			long long_OTPCycle			= 0;

			// Base time: UNIX epoch
			String strTimeCycle			= "0000000000000000";

			long currentTime		= System.currentTimeMillis();
			long long_currentTime	= TimeUnit.MILLISECONDS.toSeconds(currentTime);
			// OTP time step: 60 seconds
			String strTD  			= "0000003C";

			long_OTPCycle	= long_currentTime  - Long.parseLong(strTimeCycle, 16);
	    	long_OTPCycle	= long_OTPCycle / Long.parseLong(strTD, 16);
			String timeHexa	= Long.toHexString(long_OTPCycle).toUpperCase();
	    	while(true) {
				if (timeHexa.length()<16) {
					timeHexa = "0" + timeHexa;
				}else
					break;
			}
			// default to 8 digits when no length is given
			if (length == null || length.isEmpty())
	   		strOtp  = generateTOTP(hex_key, timeHexa, "8", "HmacSHA256");
			else
	   		strOtp  = generateTOTP(hex_key, timeHexa, length, "HmacSHA256");
			Log.d("AirOTP", "TimeBasedOTP : strOtp generated");
	   	}
     	catch(Exception e){
			Log.d("AirOTP", "TimeBasedOTP : Exception - " +e.getMessage());
     	}
		return strOtp;
	}

	/**
	 * Encodes the string's bytes in the platform default charset as lowercase hex with no
	 * separators. Null or empty input returns null.
	 */
	private static String StringToHex(String s) {
		int i;
		StringBuffer buf = new StringBuffer();

		if(TextUtils.isEmpty(s))
			return null;

		byte[] byte_s = s.getBytes();

		for (i = 0; i < byte_s.length; i++) {
			buf.append(Integer.toHexString(byte_s[i] & 0xff));
		}

		return buf.toString();
	}
}
