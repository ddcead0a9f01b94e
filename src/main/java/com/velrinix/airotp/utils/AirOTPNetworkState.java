/*
 * Reports whether Wi-Fi or mobile data is connected, querying ConnectivityManager afresh on every
 * call. isNetworkConnected first classifies the connection through getNetworkType, which checks
 * Wi-Fi before mobile, and then checks the state of the chosen type again, so one call queries the
 * service several times.
 */
package com.velrinix.airotp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AirOTPNetworkState {
	
	 /**
	  * Codes used only inside this class; when both networks are connected, Wi-Fi is the one
	  * chosen.
	  */
	 private static final int NETWORK_TYPE_NONE = 0;
	 private static final int NETWORK_TYPE_WIFI = 1;
	 private static final int NETWORK_TYPE_3G = 2;	

	 private static  Context context;
	 
	 public AirOTPNetworkState(Context context) {
		 AirOTPNetworkState.context = context;
	}
	 
	 /**
	  * <pre> Description
	  * isNetworkConnected Method
	  * </pre>
	  * 
	  * @param ctx : Application Context
	  * @return boolean : true(네트워크에 접속된 상태임) , false(네트워크에 접속된 상태가 아님)
	  */
	  public static boolean isNetworkConnected(Context ctx) {		  
		 // getNetworkType runs again in the else-if, so a network that changes between calls can
		 // give a different answer; if neither network is connected, the result is false.
		 if(getNetworkType(ctx)==NETWORK_TYPE_WIFI){
			 return getWifiState(ctx);
		 }
		 else if(getNetworkType(ctx)==NETWORK_TYPE_3G){
			 return get3GState(ctx);
		 }	  
		 else return false;
	 }
	 

  	 private static boolean getWifiState(Context ctx){
		 boolean state = false;		 
		 ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		 // getNetworkInfo returns null on devices without that network type, which then counts as
		 // not connected.
		 NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 state = wifi != null && wifi.isConnected();		 
		 return state;
	 }
	 
  	 /**
  	  * Same null rule as the Wi-Fi check: with no mobile network type present, this counts as not
  	  * connected.
  	  */
  	 private static boolean get3GState(Context ctx){
		 boolean state = false;
		 ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 state = mobile != null && mobile.isConnected();
		 return state;
	 }
  	 
 	 /**
 	  * Returns NETWORK_TYPE_NONE when neither network is connected.
 	  */
 	 private static int getNetworkType(Context ctx){
 		  int networkType = NETWORK_TYPE_NONE;
		  if(getWifiState(ctx))
  			   networkType = NETWORK_TYPE_WIFI;
  		  else if(get3GState(ctx))
  			   networkType = NETWORK_TYPE_3G;
  		  return networkType;
 	 }
}
