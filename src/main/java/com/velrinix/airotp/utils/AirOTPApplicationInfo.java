package com.velrinix.airotp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Reads this app's version name and version code from the package manager.
 */
public class AirOTPApplicationInfo {

	/** Returns the versionName, or "" when the package cannot be read. */
	public static String getApplicationVersion(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? "" : info.versionName;
	}

	/** Returns the versionCode, or 0 when the package cannot be read. */
	public static int getApplicationVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("AirOTP", "AirOTPApplicationInfo[getPackageInfo] " + e.toString());
			return null;
		}
	}
}
