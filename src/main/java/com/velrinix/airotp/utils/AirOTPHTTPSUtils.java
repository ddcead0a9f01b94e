package com.velrinix.airotp.utils;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * MOTP SDK HTTP/HTTPS Connection Net Utils
 * <pre>
 * [Description]
 *  HTTPS Connection Net
 * </pre>
 */
public class AirOTPHTTPSUtils {
	/**
	 * Only logs the URL; nothing is sent.
	 */
	public static void sendProvisionRequest(String aProvisioningURL) {
		Log.d("AirOTP","AirOTPHTTPSUtils sendProvisionRequest URL ["+aProvisioningURL+"]");		
	}
	
	/**
	 * Returns "" on any failure, as HttpsClient does.
	 */
	public static String sendByHTTPSConnPost(String URL, List<NameValuePair> param)
	{	
		return VelriNixHttpsClient.HttpsClient(URL, param); 
	}
}
