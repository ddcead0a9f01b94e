/*
 * Static helpers read device facts from the Android framework: the Wi-Fi MAC address, the secure
 * Android ID, build properties, display metrics and whether the device looks rooted. Several of
 * them only write what they read to the log, and the rest return it. getScreenSize also stores the
 * density DPI in the shared static device_dpi, which stays 0 until that call runs. isRooted first
 * tries to launch su and falls back to testing the fixed paths in RootFilesPath, which are built
 * once when the class loads.
 */
package com.velrinix.airotp.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;

public class AirOTPDeviceInfo {

	/**
	 * Prefix for the debug log line written when getDeviceInfo catches an exception.
	 */
	public static final String CLASS_NAME = "AirOTPDeviceInfo";
	
	/**
	 * Format codes for getDeviceMacAddress; any other value returns an empty string while Wi-Fi is
	 * enabled.
	 */
	public static final int DEVICEINFO_MAC_DEFAULT = 0;
	public static final int DEVICEINFO_MAC_REPLACE1 = 1;
	/**
	 * Written only by getScreenSize and, being static, seen by every caller; it holds 0 until
	 * then.
	 */
	public static int device_dpi;
	/**
	 * get MAC Address
	 * <pre>
	 * [Description]
	 *  get MAC Address
	 * [Input/Output]
	 *  String
	 * 
	 * @param ctx : Application Context
	 * @param formatType : Return String type
	 * @return : MAC Address String
	 * @param - DEVICEINFO_MAC_DEFAULT : 00:11:22:33:44:55
	 * @param - DEVICEINFO_MAC_REPLACE1 :  001122334455
	 */
	public static String getDeviceMacAddress(Context ctx, int formatType) {
		
		// Null is returned whenever Wi-Fi is disabled, without reading the connection; with
		// DEVICEINFO_MAC_REPLACE1 the colons are removed, so "00:11:22:33:44:55" becomes
		// "001122334455".
		WifiManager wifimgr = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		String address = null;
		
		if(wifimgr.isWifiEnabled())
		{
			WifiInfo info = wifimgr.getConnectionInfo();
			// Stays empty when formatType matches neither format code.
			String formatBuffer = new String();
			
			if(formatType == DEVICEINFO_MAC_DEFAULT){
				formatBuffer = info.getMacAddress();
			}else if(formatType == DEVICEINFO_MAC_REPLACE1){
				formatBuffer = info.getMacAddress().replace(":","");
			}
			
			
			address = formatBuffer;
			
			return address;
		}else{
			
			return null;
		}
		
	}
	
	/**
	 * Only logs build properties and returns nothing; any exception is caught and logged at debug
	 * level, so a failure never reaches the caller.
	 */
	public static void getDeviceInfo(){
		try{
					
			Log.i("AirOTP","AirOTPDeviceInfoDevice BOARD = " +android.os.Build.BOARD);
			Log.i("AirOTP","AirOTPDeviceInfoDevice BRAND = " +android.os.Build.BRAND);
			Log.i("AirOTP","AirOTPDeviceInfoDevice CPU_ABI = " +android.os.Build.CPU_ABI);
			Log.i("AirOTP","AirOTPDeviceInfoDevice DEVICE = " +android.os.Build.DEVICE);
			Log.i("AirOTP","AirOTPDeviceInfoDevice DISPLAY = " +android.os.Build.DISPLAY);
			Log.i("AirOTP","AirOTPDeviceInfoDevice FINGERPRINT = " +android.os.Build.FINGERPRINT);
			Log.i("AirOTP","AirOTPDeviceInfoDevice HOST = " +android.os.Build.HOST);
			Log.i("AirOTP","AirOTPDeviceInfoDevice ID = " +android.os.Build.ID);
			Log.i("AirOTP","AirOTPDeviceInfoDevice MANUFACTURER = " +android.os.Build.MANUFACTURER);
			Log.i("AirOTP","AirOTPDeviceInfoDevice MODEL = " +android.os.Build.MODEL);
			Log.i("AirOTP","AirOTPDeviceInfoDevice PRODUCT = " +android.os.Build.PRODUCT);
			Log.i("AirOTP","AirOTPDeviceInfoDevice TAGS = " +android.os.Build.TAGS);
			Log.i("AirOTP","AirOTPDeviceInfoDevice TYPE = " +android.os.Build.TYPE);
			Log.i("AirOTP","AirOTPDeviceInfoDevice USER = " +android.os.Build.USER);
			Log.i("AirOTP","AirOTPDeviceInfoDevice VERSION.RELEASE = " +android.os.Build.VERSION.RELEASE);
			Log.i("AirOTP","AirOTPDeviceInfoDevice VERSION.SDK_INT = " +android.os.Build.VERSION.SDK_INT);
			Log.i("AirOTP","AirOTPDeviceInfoDevice SERIAL = " +android.os.Build.SERIAL);
			Log.i("AirOTP","AirOTPDeviceInfoDevice TIME = " +android.os.Build.TIME);
		
		}catch(Exception e){
			Log.d("AirOTP",CLASS_NAME +"[getDeviceInfo]" + e.toString());

		}	
	}
	
	public static String getSecureAndroidID(Context ctx){
		
		// Starting from an empty string means a failed lookup returns "" rather than null.
		String ANDROID_ID ="";
		try{
	        ANDROID_ID = android.provider.Settings.Secure.getString(ctx.getContentResolver(),
	                android.provider.Settings.Secure.ANDROID_ID);

	        Log.i("AirOTP","AirOTPDeviceInfoDevice ANDROID_ID = " +ANDROID_ID);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ANDROID_ID;
	}
	
	/** Logs the screen size, stores the DPI and returns the display density */
	public static float getScreenSize(Context ctx)
	{
		// The logged values are pixel counts multiplied by density and truncated to int, e.g. 1080
		// px at density 3.0 logs 3240.
		DisplayMetrics display = ctx.getResources().getDisplayMetrics();
		
		int w_px = display.widthPixels;
		int h_px = display.heightPixels;
		
		float density = display.density;

		// Side effect that other code reads through device_dpi instead of calling getDensityDpi.
		device_dpi = display.densityDpi;

		Log.d("AirOTP","Screen Width(dp) : " + (int)(w_px * density));
		Log.d("AirOTP","Screen Height(dp) : " + (int)(h_px * density));

		
		return  density;
	}

	/**
	 * Only logs the current display metrics; nothing is stored or returned.
	 */
	public static void getDisplayScreenSize(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		Log.i("AirOTP","Device Screen Size width : " + metrics.widthPixels);
		Log.i("AirOTP","Device Screen Size height : " + metrics.heightPixels);
		Log.i("AirOTP","Device Screen xdpi : " + metrics.xdpi);
		Log.i("AirOTP","Device Screen ydpi : " + metrics.ydpi);
		Log.i("AirOTP","Device Screen scaledDensity : " + metrics.scaledDensity);
		Log.i("AirOTP","Device Screen densityDpi : " + metrics.densityDpi);
		Log.i("AirOTP","Device Screen density : " + metrics.density);
	}
	
	public static int dpToPixel(Context ctx, int dp){
		
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		
		// COMPLEX_UNIT_DIP multiplies dp by metrics.density and the cast truncates: 10 dp at
		// density 1.5 gives 15, 3 dp gives 4.5, which becomes 4.
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		
		return px;
	}
	
	/**
	 * Reads the metrics fresh on each call, unlike the cached device_dpi.
	 */
	public static int getDensityDpi(Context ctx){
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		return metrics.densityDpi;
	}

	/**
	 * Every check path starts at the root filesystem, the parent of the system directory.
	 */
	public final static String ROOT_PATH = Environment.getRootDirectory().getParent();
	/**
	 * Absolute paths that are appended to ROOT_PATH when RootFilesPath is built.
	 */
	public final static String ROOTING_PATH_1 = "/system/bin/su";
	public final static String ROOTING_PATH_2 = "/system/xbin/su";
	public final static String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
	public final static String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
	
	/**
	 * Built once at class load; its order is the order in which checkRootingFiles tests the paths.
	 */
	public static String RootFilesPath[] = {
		ROOT_PATH + ROOTING_PATH_1,
		ROOT_PATH + ROOTING_PATH_2,
		ROOT_PATH + ROOTING_PATH_3,
		ROOT_PATH + ROOTING_PATH_4,
	};
	

	/**
	 * Roottest Method
	 * <pre>
	 * [Description]
	 *  Executing 'su' file
	 *  Check 'Rooting file' exist?
	 * [Input/Output]
	 *  boolean
	 * 
	 * @return : rooting -> true / nonrooting -> false
	 */
	public static boolean isRooted()
	{
		boolean isRooted = false;

		// check exec
		try {
			// Succeeding in starting "su" counts as rooted; the process started here is destroyed
			// at once.
			Runtime.getRuntime().exec("su").destroy();
			isRooted = true; // reflect launch method of su file.
		} catch (Exception e) { 
		}
		// The file check runs only when launching su failed, so a successful launch skips all disk
		// lookups.
		if(!isRooted) {
			// Turns each path into a File in the same order, ready for the existence test.
			File[] files = createFiles(RootFilesPath);

			isRooted = checkRootingFiles(files);
		}
		Log.d("AirOTP","AirOTPDeviceInfo isRootingFlag = "+isRooted);
		return isRooted;

	}
	
	// files from paths
	private static File[] createFiles(String[] paths) { 
		// One File per path with nothing read from disk yet; an empty path array gives an empty
		// result.
		File[] files = new File[paths.length]; 
		
		for (int i = 0; i < paths.length; i++) { 
			files[i] = new File(paths[i]); 
		} 
		
		return files; 
	}
	
	// Check Files
	private static boolean checkRootingFiles(File... files) { 
		// Stays false for an empty array or when no path exists; null entries are skipped, and the
		// loop stops at the first existing path.
		boolean isRooted = false;
		
		for (File file : files) { 
			// Any path that exists counts: the superuser package's data path is a directory.
			if (file == null || !file.exists()) continue;
				isRooted = true; break; 
		}
		
		return isRooted; 
	}
}
