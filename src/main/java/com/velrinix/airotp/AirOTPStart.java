/*
 * Routing screen with no layout: onCreate sends the user to LockPin when airotp_pin_check is
 * false, otherwise to AirOTPMain, and finishes itself after starting either one, so it does not
 * stay in the back stack. Because AirOTPApplication clears the flag at each process start, a start
 * from the splash goes to LockPin.
 */
package com.velrinix.airotp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velrinix.airotp.ui.LockPin;

public class AirOTPStart extends Activity
{
    private final String CLASS_NAME = "AirOTPStart";

    private Context ctx;

    public void onCreate(Bundle savedInstanceState)
    {
	Log.i("AirOTP", "AirOTPStart[onCreate]");
	super.onCreate(savedInstanceState);

	// The flag check below picks LockPin or AirOTPMain; startMain runs only when the flag is
	// already true.
	ctx = getApplicationContext();
	// Pin check
	if (AirOTPApplication.airotp_pin_check == false)
	    startPINCODE();
	else
	    startMain();
    }

    protected void onStart()
    {
	Log.i("AirOTP", "AirOTPStart[onStart]");
	super.onStart();
    }

    protected void onResume()
    {
	Log.i("AirOTP", "AirOTPStart[onResume]");
	super.onResume();
    }

    protected void onPause()
    {
	Log.i("AirOTP", "AirOTPStart[onPause]");
	super.onPause();
    }

    protected void onStop()
    {
	Log.i("AirOTP", "AirOTPStart[onStop]");
	super.onStop();
    }

    protected void onRestart()
    {
	Log.i("AirOTP", "AirOTPStart[onRestart]");
	super.onRestart();
    }

    protected void onDestroy()
    {
	Log.i("AirOTP", "AirOTPStart[onDestroy]");
	super.onDestroy();
    }

    // *************************************************************************************************
    // 
    // StartPINCODE 
    //
    // *************************************************************************************************
    private void startPINCODE()
    {
	Log.i("AirOTP", "AirOTPStart[startPINCODE]");
	try
	{

	    Intent airTempIntent = new Intent(this, LockPin.class);
	    startActivity(airTempIntent);
	    // finish runs only if the start succeeded; if LockPin cannot be found, the exception skips
	    // finish and this blank screen remains.
	    finish();

	} catch (ActivityNotFoundException e)
	{
	    e.printStackTrace();
	}
    }

    private void startMain()
    {
	Log.i("AirOTP", "AirOTPStart[startMain]");
	Intent airTempIntent = new Intent(this, AirOTPMain.class);
	startActivity(airTempIntent);
	// Finishing here keeps Back on AirOTPMain from returning to this routing screen.
	finish();
    }

    private boolean pinChecked()
    {
	Log.i("AirOTP", "AirOTPStart[pinChecked]");
	return AirOTPApplication.airotp_pin_check;
    }


}
