/*
 * Sets up app-wide state once per process before any activity runs. It loads the setup flags from
 * preferences into public static fields and records the app version and device model and release
 * in both the statics and preferences. It also stores the installation id and the secure Android
 * ID, and writes first-run defaults when the first-run flag is unset. The activities read these
 * statics, for example airotp_pin_check to decide whether LockPin is shown. onCreate must assign
 * airCtx before applicationSetup, because every preference call uses it.
 */
package com.velrinix.airotp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.utils.AirOTPApplicationInfo;
import com.velrinix.airotp.utils.AirOTPDeviceInfo;
import com.velrinix.airotp.utils.AirOTPInstallation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AirOTPApplication extends Application
{
    private final String			 CLASS_NAME	=	"AirOTPApplication";

    private Context					 airCtx;

    /**
     * Shared list of live activities; AirOTPMain adds itself in its onCreate, so the list must
     * exist before any activity is created.
     */
    public static ArrayList<Activity>		 activities;
    public static String			 airotp_application_uuid;
    public static String			 airotp_application_version;
    public static String			 airotp_device_model;
    public static String			 airotp_device_release;
    /**
     * Reset to false in applicationSetup, so each new process starts with the PIN unchecked;
     * AirOTPStart and AirOTPMain read it to decide whether to open LockPin.
     */
    public static boolean			 airotp_pin_check;
    /**
     * Loaded from the first-run preference; applicationFirstRun writes the first-run defaults only
     * while this is false.
     */
    public static boolean  			 application_first_run_check; 
    public static boolean  			 pin_setup_complete; 
    public static boolean  			 defaultsite_provision_complete; 

    private String	device_mac;

    public void onCreate()
    {
	Log.d("AirOTP", "AirOTPApplication[onCreate]");
	super.onCreate();
	// Application context is kept for the preference and device-info helpers, since it lives as
	// long as the process.
	airCtx		=	getApplicationContext();				// Create Context
	// Created here, ahead of any activity, so an activity's onCreate can add itself.
	activities	=	new ArrayList<Activity>(); 

	// Setup runs before displayDeviceInfo so the device values are already stored in preferences.
	applicationSetup();							// AirOTP application initial Setup.
	displayDeviceInfo();							// Display Device Information

    }
    public void onLowMemory()
    {
	Log.d("AirOTP", "AirOTPApplication[onLowMemory]");
	super.onLowMemory();
    }
    public void onTerminate()
    {
	Log.d("AirOTP", "AirOTPApplication[onTerminate]");
	super.onTerminate();
    }
    public void onConfigurationChanged(Configuration newConfig)
    {
	Log.d("AirOTP", "AirOTPApplication[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);
    }

    // *************************************************************************************************
    // 
    // AirOTPApplication Setup
    //
    // *************************************************************************************************
    private void applicationFirstRun()
    {
	// The static flag itself is not changed here; it keeps the value read in applicationSetup
	// until the next process start.
	if(application_first_run_check == false)
	{
 	    // Set First Run Date Setup
	    Date 		dateObj		= 	new Date();
	    // Locale.US keeps the four-digit year and two-digit month and day as ASCII digits joined
	    // by dots, whatever the device locale.
	    String 		first_run_date 	= 	new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(dateObj);
	    AirOTPPreference.setPreferenceValue(airCtx, "airotp_init_setup_application_first_date_setup",
						""+first_run_date);
  
	    // Set First Run Check Setup
	    AirOTPPreference.setPreferenceValue(airCtx, "airotp_init_setup_application_first_run_setup",
						true);

	    // Default Site(Profile) Provision Setup
	    AirOTPPreference.setPreferenceValue(airCtx, "airotp_init_setup_defaultsite_provision_complete",
						false);

	}
    }

    private void applicationSetup()
    {
	// Load SystemPreferences
	application_first_run_check			= AirOTPPreference.getPreferenceValueBoolean(airCtx, "airotp_init_setup_application_first_run_setup");
	// Kept in a static so other screens can read it without another preference lookup.
	pin_setup_complete					= AirOTPPreference.getPreferenceValueBoolean(airCtx, "airotp_init_setup_application_pin_setup_complete");
	defaultsite_provision_complete			= AirOTPPreference.getPreferenceValueBoolean(airCtx, "airotp_init_setup_defaultsite_provision_complete");

	// Setup SystemInfo
	airotp_application_uuid			= AirOTPInstallation.id(airCtx);					// AirOTP App. UUID Generate and Setup
	airotp_application_version		= AirOTPApplicationInfo.getApplicationVersion(airCtx);
	airotp_device_model			= Build.MODEL;
	airotp_device_release			= Build.VERSION.RELEASE;
	// Concatenating with an empty string turns a null value into the text "null" instead of
	// passing null to the preference call.
	AirOTPPreference.setPreferenceValue(airCtx, "airotp_device_info_uuid",		""+airotp_application_uuid);
	AirOTPPreference.setPreferenceValue(airCtx, "airotp_application_version",		""+airotp_application_version);
	AirOTPPreference.setPreferenceValue(airCtx, "airotp_device_info_model",		""+Build.MODEL);
	AirOTPPreference.setPreferenceValue(airCtx, "airotp_device_info_version_release",	""+Build.VERSION.RELEASE);
	// Stores the secure Android ID under its own key next to the other device info.
	setAndroidSecureID(airCtx);

	// First Run Check
	applicationFirstRun();

	// Pin Code Check 
	airotp_pin_check		= 	false;
    }
    private void displayDeviceInfo()
    {
	AirOTPDeviceInfo.getDeviceInfo();
	AirOTPDeviceInfo.getDisplayScreenSize(airCtx);
    }

    private void setAndroidSecureID(Context ctx)
    {
	AirOTPPreference.setPreferenceValue(airCtx, "airotp_device_info_secure_id",
					    AirOTPDeviceInfo.getSecureAndroidID(ctx) ) ;
    }}
