/*
 * Reads and writes app settings through Android SharedPreferences, using two stores: the private
 * file named by PREF_KEY, used by the static set/get methods and the default-site provisioning
 * helpers, and the app's default preferences, used by the instance methods and the encrypted
 * String pair. Getters fall back to "", false or 0 when a key is absent, so callers cannot tell a
 * missing value from a stored empty one. Every write goes through apply(), which updates the
 * in-memory copy at once and writes to disk in the background. The encrypted pair derives its key
 * from AirOTPApplication.airotp_application_uuid, so that field must be set before either is
 * called.
 */
package com.velrinix.airotp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrinix.airotp.AirOTPApplication;
import com.velrinix.airotp.utils.Crypto.CryptoUtils;

import org.apache.commons.codec.binary.Base64;

/**
 * 
 * <pre>
 * com.velrinix.airotp.common
 *		|_ AirOTPPreference.java
 *
 * </pre>
 *
 * AirOTP Preferences Class
 */
public class AirOTPPreference{
	
	/**
	 * Name of the private preferences file used by every method that does not use the default
	 * preferences; changing it leaves values already saved under the old name unread.
	 */
	public static final String PREF_KEY = "airotp_preference";
	 
	 /** String Value Set  */
	public static void setPreferenceValue(Context context, String key, String value) {
		SharedPreferences sharedPreference = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(key, value);
		// apply() returns before the disk write finishes, but a getter called right after still
		// sees the new value from memory.
		editor.apply();
	} 
	
	/** Boolean Value Set  */
	public static void setPreferenceValue(Context context, String key, boolean value) {
		SharedPreferences sharedPreference = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	/** Integer Value Set  */
	public void setPreferenceValue(Context context, String key, int value) {
		// Instance method, unlike its String and boolean overloads, so it needs an
		// AirOTPPreference object.
		SharedPreferences sharedPreference = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	/** 디폴트 String Value Set  */
	public void setDefalutPreferenceValue(Context context, String key, String value) {
		// Writes to the app's default preferences, a separate store from PREF_KEY, so values set
		// here are not seen by the PREF_KEY getters and are not removed by
		// removeAllPreferenceValues.
		SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = defaultSharedPreference.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	/** 디폴트 Boolean Value Set  */
	public void setDefalutPreferenceValue(Context context, String key, boolean value) {
		SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = defaultSharedPreference.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	/** 디폴트 Integer Value Set  */
	public void setDefalutPreferenceValue(Context context, String key, int value) {
		SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = defaultSharedPreference.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	/** String Value Get  */
	public static String getPreferenceValueString(Context context, String key) {
		SharedPreferences sharedPreference = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		String value = sharedPreference.getString(key, "");
		
		return value;
	}
	
	/** Boolean Value Get  */
	public static boolean getPreferenceValueBoolean(Context context, String key) {
		SharedPreferences sharedPreference = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		boolean value = sharedPreference.getBoolean(key, false);
		
		return value;
	}
	
	/** Integer Value Get  */
	public static int getPreferenceValueInteger(Context context, String key) {
		SharedPreferences sharedPreference = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		// A key saved as a String, such as the OTP length written by
		// setDefaultPreferenceProvision_OTPLength, can't be read here; SharedPreferences throws
		// ClassCastException on a type mismatch.
		int value = sharedPreference.getInt(key, 0);
		
		return value;
	}
	
	/** 디폴트 String Value Get  */
	public String getDefaultPreferenceValueString(Context context, String key) {
		SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultSharedPreference.getString(key, "");
	}
	
	/** 디폴트 Boolean Value Get  */
	public Boolean getDefaultPreferenceValueBoolean(Context context, String key) {
		SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultSharedPreference.getBoolean(key, false);
	}
	
	/** 디폴트 Integer Value Get  */
	public int getDefaultPreferenceValueInteger(Context context, String key) {
		SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultSharedPreference.getInt(key, 0);
	}
	
	/** Preference Value Delete  */
	public void removePreferenceValue(Context context, String key) {
		SharedPreferences sharedPreference = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.remove(key);
		editor.apply();
	}
	
	/** Preference All Delete  */
	public void removeAllPreferenceValues(Context context) {
		// clear() empties only the PREF_KEY file; values in the default preferences, including the
		// encrypted ones, remain.
		SharedPreferences sharedPreference = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.clear();
		editor.apply();
	}
	
	/** DefaultSite 인증 완료 유무 초기화 */
	public static void setDefaultPreferenceProvisionCompleteInitialize(Context context){
		// Resets only the completion flag to false; the provisioned values themselves are left for
		// setDefaultPreferenceInitialize.
		setPreferenceValue(context, AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_COMPLETE, AirOTPConfigs.AIROTP_BOOLEAN_FALSE);
	}
	
	/**   디폴트 OTP 사이트 프로비젼 Value 를 Empty 값으로 초기화 함 (인증 완료 유무 제외)  **/
	public static void setDefaultPreferenceInitialize(Context context){
		/**  secretkey 초기화  **/
		setPreferenceValue(context, 
				AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_SECRETKEY, "");
		/** Server Name 초기화  **/
		setPreferenceValue(context, 
				AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_SERVERNAME, "");
		/** OTP Length 초기화  **/
		setPreferenceValue(context, 
				AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_OTPLENGTH, "");
		/** Server URL 초기화  **/
		setPreferenceValue(context, 
				AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_SERVERURL, "");
		/** ActivationKey 초기화  **/
		setPreferenceValue(context, 
				AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_ACTIVATIONKEY, "");
	}
	
	/**   디폴드 OTP SECRETKEY SETTING **/
	public static void setDefaultPreferenceProvision_SecretKey(Context context, String secretKey){
		// A null secretKey throws NullPointerException here; an empty one stores "", the same
		// value setDefaultPreferenceInitialize writes.
		if(secretKey.isEmpty()){
			/** secretkey 초기화  **/
			setPreferenceValue(context, 
					AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_SECRETKEY, "");
		} else {
			setPreferenceValue(context, 
					AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_SECRETKEY, secretKey);
		}
	}
	
	/** 디폴트 OTP LEGNTH SETTING **/
	public static void setDefaultPreferenceProvision_OTPLength(Context context, String otpLength){
		// The length is kept as text, e.g. "6" or "8", not as an int; read it with
		// getPreferenceValueString and parse it. Null throws NullPointerException here.
		if(otpLength.isEmpty()){
			/** OTP Length 초기화  **/
			setPreferenceValue(context, 
					AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_OTPLENGTH, "");
		} else {
			setPreferenceValue(context, 
					AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_OTPLENGTH, otpLength);
		}
	}
	
	/** 디폴트 OTP DEFAULT SITE NAME  **/
	public static void setDefaultPreferenceSiteName(Context context, String siteName){
		// Stores under the SERVERNAME key, the same one setDefaultPreferenceInitialize clears;
		// null throws NullPointerException here.
		if(siteName.isEmpty()){
			/** Server Name 초기화  **/
			setPreferenceValue(context, 
					AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_SERVERNAME, "");
		} else {
			setPreferenceValue(context, 
					AirOTPConfigs.AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_SERVERNAME, siteName);
		}
	}
	
	/** 바이트 값을 Base64 로 인코딩하여 Set  **/
	public static void setPreferenceValueWithAES(Context context, String key, byte[] value){
		SharedPreferences sharedPreference = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		
		// Only Base64-encodes the bytes, with no encryption step: {1, 2, 3} is stored as the text
		// "AQID".
		editor.putString(key, new String(Base64.encodeBase64(value)));
		editor.apply();
	}
	
	/** Base64 로 저장된 값을 디코딩하여 바이트로 Get  **/
	public static byte [] getPreferenceValueWithAES(Context context, String key, String defvalue) {
		byte [] responseValue = null;
		
		SharedPreferences sharedPreference = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		// With a null defvalue nothing is read and null is returned, even if the key holds a
		// value.
		if(defvalue != null){
			try{
				// getString yields defvalue when the key is absent; getBytes uses the platform
				// default charset, which is enough because Base64 text is ASCII.
				responseValue = sharedPreference.getString(key, defvalue).getBytes();
			}catch(NullPointerException npe){
				npe.printStackTrace();
				return null;
			}
			
			try{
				// Decodes back to raw bytes, so "AQID" returns {1, 2, 3}; an empty defvalue for a
				// missing key gives an empty array rather than null.
				responseValue =  Base64.decodeBase64(responseValue);
			}catch(NullPointerException npe){
				npe.printStackTrace();
				return null;
			}
		}else{
			responseValue = null;
		}
		
		return responseValue;
	}
	
	
	/** 디폴트 PreferenceValue 를 AES256 암호화하여 Set  */
	public static void setDefaultPreferenceValueWithBASE64(Context context, String key, String value){
		SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = defaultSharedPreference.edit();
		// The cipher key is the application UUID with hyphens removed; a standard 36-character
		// UUID loses four hyphens and leaves 32 characters. If the UUID field is null, replace
		// throws NullPointerException.
		String secureKey = AirOTPApplication.airotp_application_uuid;
		secureKey = secureKey.replace("-", "");
		CryptoUtils cryptoUtils = new CryptoUtils(secureKey);
		// The stored value is the CryptoUtils output, not the plain text, so it must be read back
		// with getDefaultPreferenceValueWithBASE64.
		value = cryptoUtils.aes256EncryptString(value);
		editor.putString(key, value);
		editor.apply();
	}
	
	/** 디폴트 PreferenceValue 를 AES256 복호화하여 String Get  */
	public static String getDefaultPreferenceValueWithBASE64(Context context, String key, String defvalue){
		SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		// When the key is absent, defvalue itself is handed to aes256DecryptString rather than
		// returned directly.
		String secureString = defaultSharedPreference.getString(key, defvalue);
		// Derives the same key as the setter, so stored values decrypt only while
		// airotp_application_uuid stays the same.
		String secureKey = AirOTPApplication.airotp_application_uuid;
		secureKey = secureKey.replace("-", "");
		CryptoUtils cryptoUtils = new CryptoUtils(secureKey);
		String retString = cryptoUtils.aes256DecryptString(secureString);
		return retString;
	}
	
	
}
