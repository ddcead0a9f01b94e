package com.velrinix.airotp.common;

/**
 * 
 * <pre>
 * com.velrinix.airotp.common
 *		|_ AirOTPConfigs.java
 *
 * </pre>
 *
 * AirOTP Config Class
 */
public class AirOTPConfigs {

	/** Airotp Log TAG */
	public static final String TAG = "AirOTP";
	/* Airotp package name */
	public static final String PACKAGE_NAME = "com.velrinix.airotp";
	/* Airotp database name */
	public static final String USING_DATABASE = "airotp.db";
	/** Airotp Using Fonts */
	public static final String USING_APP_FONT = "HelveticaNeue_UltraLight.ttf";
	
	
	/**
	 * Boolean flags for preference writes; the String pair is for values kept as text rather than
	 * as booleans.
	 */
	public static final boolean AIROTP_BOOLEAN_FALSE = false;
	public static final boolean AIROTP_BOOLEAN_TRUE = true;
	/**
	 * These are the exact texts that Boolean.toString gives, so stored text compares equal to
	 * either constant.
	 */
	public static final String AIROTP_STRING_TRUE = "true";
	public static final String AIROTP_STRING_FALSE = "false";
	
	/**  Application information keys  **/
	public static final String AIROTP_APPLICATION_VERSION = "airotp_application_version";
	/**
	 * Keys under this heading and the next name preference entries, so renaming one loses the
	 * value already saved under the old name.
	 */
	public static final String AIROTP_APPLICATION_VERSIONCODE = "airotp_application_versioncode";

	/**  Device information keys  **/
	public static final String AIROTP_DEVICE_INFO_UUID = "airotp_device_info_uuid";
	/**
	 * Key names are shared with every reader of the preference file; changing one leaves old
	 * entries orphaned.
	 */
	public static final String AIROTP_DEVICE_INFO_SECURE_ID = "airotp_device_info_secure_id";
	public static final String AIROTP_DEVICE_INFO_VERSION_RELEASE = "airotp_device_info_version_release";
	public static final String AIROTP_DEVICE_INFO_MODEL = "airotp_device_info_model";
	
	/**  Initial application setup keys  **/
	/** 초기 앱 실행 설정 완료 여부 */
	public static final String AIROTP_INIT_SETUP_APPLICATION_FIRST_RUN_SETUP = "airotp_init_setup_application_first_run_setup";
	/** 초기 앱 실행 설정 날짜 */
	public static final String AIROTP_INIT_SETUP_APPLICATION_FIRST_DATE_SETUP = "airotp_init_setup_application_first_date_setup";
	/** 초기 앱 실행 설정시 PIN CODE */
	public static final String AIROTP_INIT_SETUP_APPLICATION_PIN_CODE = "airotp_init_setup_application_pin_code";
	/** 초기 앱 실행 설정시 Pin 설정 COMPLETE 여부 */
	public static final String AIROTP_INIT_SETUP_APPLICATION_PIN_SETUP_COMPLETE = "airotp_init_setup_application_pin_setup_complete";
	
	/** 디폴드 사이트 프로비젼 Complete Setting  */
	public static final String AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_COMPLETE = "airotp_init_setup_defaultsite_provision_complete";
	/** 디폴드 사이트 프로비젼 SecretKey Value Setting  */
	public static final String AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_SECRETKEY = "airotp_init_setup_defaultsite_provision_secretkey";
	/** 디폴드 사이트 프로비젼 ServerName Value Setting  */
	public static final String AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_SERVERNAME = "airotp_init_setup_defaultsite_provision_servername";
	/** 디폴드 사이트 프로비젼 OTPLength Value Setting  */
	public static final String AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_OTPLENGTH = "airotp_init_setup_defaultsite_provision_otplength";
	/** 디폴드 사이트 프로비젼 ServerURL Value Setting  */
	public static final String AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_SERVERURL = "airotp_init_setup_defaultsite_provision_serverurl";
	/** 디폴드 사이트 프로비젼 ErrorMessage Value Setting  */
	public static final String AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_ERRORMSG = "airotp_init_setup_defaultsite_provision_errormsg";
	/** 디폴드 사이트 프로비젼 ActivationKey Value Setting  */
	public static final String AIROTP_INIT_SETUP_DEFAULTSITE_PROVISION_ACTIVATIONKEY = "airotp_init_setup_defaultsite_provision_activationkey";

	/** Crypt Class  Key */
	public static final String DEFAULTSITE_PROVISION_SECRETKEY_CRYPTO = "defaultsite_provision_secretkey_crypto";

	/**  PIN Setting initial number size */
	public static final int AIROTP_DEFAULT_INPUT_PIN_SIZE = 4;
	
	/* 디폴트 OTP 키 사이트 인증 확인용 JSON KEY */ 
	public static final String JSON_SECRET_KEY = "secret_key";
	/**
	 * JSON field names must match the server response exactly, including case ("OTP_length"
	 * differs from the other keys' casing).
	 */
	public static final String JSON_OTP_LENGTH = "OTP_length";
	public static final String JSON_SERVER_NAME = "server_name";
	public static final String JSON_ERROR_MESSAGE = "error_message";

	/* 디폴트 OTP 만료 시간 */
	public static final int DEFAULT_OTP_EXPIRETIME = 60;
	/* 디폴트 OTP 키값 길이  6,8자리 */ 
	public static final int DEFAULT_OTP_KEY_LENGTH_6 = 6;
	/**
	 * Only these two OTP lengths are defined here; an otp length stored as text elsewhere would be
	 * compared with or parsed against them.
	 */
	public static final int DEFAULT_OTP_KEY_LENGTH_8 = 8;
	
	/* Android 디바이스 OS Density값 */
	public static final int DEVICE_SCREEN_DENSITY_LDPI = 120;
	/**
	 * Standard Android densities in dots per inch; 160 is the baseline, so xhdpi 320 is a 2x
	 * scale.
	 */
	public static final int DEVICE_SCREEN_DENSITY_MDPI = 160;
	public static final int DEVICE_SCREEN_DENSITY_HDPI = 240;
	public static final int DEVICE_SCREEN_DENSITY_XHDPI = 320;
	public static final int DEVICE_SCREEN_DENSITY_XXHDPI = 480;
	public static final int DEVICE_SCREEN_DENSITY_XXXHDPI = 640;

	/**
	 * Fixed platform name reported alongside the device information keys.
	 */
	public static final String OS_NAME = "Android";

}
