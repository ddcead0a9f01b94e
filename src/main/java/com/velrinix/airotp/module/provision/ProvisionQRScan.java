/*
 * Provisions the app from a scanned QR code. getScanResultData splits the code text into a server
 * URL and an activation key and saves both to preferences. thread_Provision, given a URL and key,
 * posts a registerProvision request with device details on a new thread. The JSON reply is
 * flattened into a string map, missing keys get defaults, and the reply's server time becomes a
 * clock offset. A numeric result code and the map then go to the caller's Handler as msg.what and
 * msg.obj. setPrefJSONData stores selected fields of such a map, encrypting the secret key with a
 * key derived from the installation id.
 */
package com.velrinix.airotp.module.provision;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velrinix.airotp.AirOTPApplication;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.utils.AirOTPHTTPSUtils;
import com.velrinix.airotp.utils.AirOTPInstallation;
import com.velrinix.airotp.utils.AirOTPNetworkState;
import com.velrinix.airotp.utils.Crypto.CryptoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvisionQRScan {
	private static final String SERVER_URL_KEY			= "server_url";			//QR Server Url
	private static final String CMD_KEY					= "cmd";				//QR Cmd
	private static final String ACTIVATION_KEY			= "activation_key";		//QR Activation Key
	/**
	 * Holds "" on success or a description on failure, and getScanResultData treats only an empty
	 * value as success.
	 */
	private static final String ERROR_KEY				= "error";				//Error Key

	//parsing contents string
	private static HashMap<String,String> parseContentsString(String readString, String a_KEY, String b_KEY , String c_KEY)
	{
	    String [] names;
	    
	    String [] buf;
	    
	    StringBuilder tempBuilder = new StringBuilder();
	    
	    HashMap<String,String> metaMap = new HashMap<String,String>();
	    
	    //Means the Read Url is successfully parsed 
	    metaMap.put(ERROR_KEY, "");
	    
	    try{
	    	// split never returns null, so this catch fires only when readString itself is null.
	    	names = readString.split("\\?"); 
	    } catch (NullPointerException e){
	    	//Read Url is Null
	    	metaMap.put(ERROR_KEY, "Contents is Null");
	 	    return metaMap;
	    }
	    
	    for (String name : names) {
	        // A part counts as the URL if it contains "http" anywhere, and if several do, the last
	        // one wins. With no such part the map has no server_url entry, and getScanResultData
	        // passes null when storing it.
	        if (name.contains("http") || name.contains("https")){
	        	metaMap.put(a_KEY, name);	//server_url
	        }
	        else{
	        	// Each non-URL part must contain both key names, or the whole scan fails. Passing
	        	// parts are concatenated with no separator between them.
	        	if (name.contains(b_KEY) && name.contains(c_KEY)) {
					tempBuilder.append(name);
	        	} else {
	        		metaMap.put(ERROR_KEY, "URL Format is Error!");
	        		return metaMap;
	        	}
	        }
	    }

    	try {
			// With no query part the builder is empty, and "".split gives one empty element, so
			// the loop below reports "cmd or activation_key Not Found!".
			buf = tempBuilder.toString().split("\\&");
        } catch (NullPointerException e) {
        	//cmd or activation_key not Exist
        	metaMap.put(ERROR_KEY, "cmd is Null");
        	return metaMap;
        }

        //parsing cmd and activation_key value
	    for (String name : buf) {
	    	//temp buf to push value
	    	String[] buf2=name.split("\\=");
	        
	    	// contains() is used here rather than an equality test, so the cmd key is checked
	    	// first. A key with nothing after "=" falls to the error below.
	    	if (name.contains(b_KEY) && buf2.length > 1){
	    		metaMap.put(b_KEY, buf2[1]);
	    	}
	    	else if (name.contains(c_KEY) && buf2.length > 1){
	    		metaMap.put(c_KEY, buf2[1]);
	    	}
	    	else{
	    		// Any pair with neither key, such as an extra "&foo=1", fails the whole scan and
	    		// discards pairs already read.
	    		metaMap.put(ERROR_KEY, "cmd or activation_key Not Found!");
	    		return metaMap;
	    	}
	    }
	    
	    return metaMap;
	}

	/**
	 * Returns server seconds minus device seconds as text. For example, server 1000 and device 990
	 * give "10", so a positive value means the server clock is ahead. A non-numeric serverSec
	 * throws NumberFormatException, which is not a JSONException and so passes through
	 * jsonParsingReceiveData's catch blocks.
	 */
	private static String getTimeServerInterval(String serverSec)
	{
		long currentMillis = System.currentTimeMillis();
		long currentSec = TimeUnit.MILLISECONDS.toSeconds(currentMillis);
		Log.d("AirOTP", "ProvisionQRScan getServerTimeInterval Current Sec ["+currentSec+"]");

		Log.d("AirOTP", "ProvisionQRScan getServerTimeInterval Server Sec ["+serverSec+"]");
		int intervalSec = Integer.parseInt(serverSec) - (int) currentSec;
		Log.d("AirOTP", "ProvisionQRScan getServerTimeInterval Interval Sec ["+intervalSec+"]");

		return String.valueOf(intervalSec);
	}

	//about Server Url,Cmd,Activation Key parsing and storing them in preferences
	public static boolean getScanResultData(Context context, String readQRcodeCnt, String SERVER_URL_PREFKEY, String ACTIVATION_KEY_PREFKEY){
 	   // Null or empty text only logs and returns false.
 	   if(readQRcodeCnt != null){
 		   if(!readQRcodeCnt.isEmpty()){
 			  	//Map Data Type
 			   	HashMap<String, String> get_QR_Data_Map = parseContentsString(readQRcodeCnt,SERVER_URL_KEY, CMD_KEY, ACTIVATION_KEY);
		 	   
				// A parse error leaves preferences untouched and falls through to return false. On
				// success both values are written under the caller-supplied keys.
				if(get_QR_Data_Map.get(ERROR_KEY).isEmpty()){
					// store server url and activation key when the qr code scan is successful
					AirOTPPreference.setPreferenceValue(context, SERVER_URL_PREFKEY, get_QR_Data_Map.get(SERVER_URL_KEY));
					AirOTPPreference.setPreferenceValue(context, ACTIVATION_KEY_PREFKEY, get_QR_Data_Map.get(ACTIVATION_KEY));
					
					return true;
				 }
 			   
 		   } else {
 			  Log.d("AirOTP", "ProvisionQRScan getScanResultData is empty!");
 		   }
	  } else {
		  Log.d("AirOTP", "ProvisionQRScan getScanResultData Content is null!");
	  }

	  return false;
	}
	
	/**
	 * Always reports through sendHandlerMessageForProvisionResult. It sends 101 when offline, 102
	 * for a null response and 103 for an empty one; otherwise it sends 200, 201 or 202, depending
	 * on the reply's success field.
	 */
	public static void thread_Provision(final Context context, final Handler mHandler, final String serverurl, final String activationKey) {
		
		new Thread(new Runnable() {
 			public void run() {
 				int recvDataParseNum=0;
 				// Pre-filled so the handler gets every key set to "" even when no request is made.
 				// The parsed map replaces it wholesale when a reply arrives.
 				HashMap provisionRecvData = new HashMap<String, String>();
 				provisionRecvData.put("success","");
 				provisionRecvData.put("secret_key","");
 				provisionRecvData.put("OTP_flag","");
 				provisionRecvData.put("url","");
 				provisionRecvData.put("expire_time","");
 				provisionRecvData.put("server_time","");
 				provisionRecvData.put("time_sync_url","");
 				provisionRecvData.put("error_message","");
 				provisionRecvData.put("msg_type", "");
				provisionRecvData.put("OTP_length", "");
				provisionRecvData.put("server_name", "");
				provisionRecvData.put("time_interval", "");
				provisionRecvData.put("delete_url", "");
				provisionRecvData.put("error_code", "");
				provisionRecvData.put("system_errno", "");

				if(AirOTPNetworkState.isNetworkConnected(context)) {

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("cmd", "registerProvision"));
					pairs.add(new BasicNameValuePair("os", "Android"));
					pairs.add(new BasicNameValuePair("osVersion", AirOTPApplication.airotp_device_release));
					pairs.add(new BasicNameValuePair("model", AirOTPApplication.airotp_device_model));
					pairs.add(new BasicNameValuePair("appVersion", AirOTPApplication.airotp_application_version));
					pairs.add(new BasicNameValuePair("uuid", AirOTPApplication.airotp_application_uuid));
					pairs.add(new BasicNameValuePair("activation_key", activationKey));

					//Response, one per provisioning thread
					String response=AirOTPHTTPSUtils.sendByHTTPSConnPost(serverurl, pairs);
					if(response != null){
						if(!response.isEmpty()){
							Log.d("AirOTP", "ProvisionQRScan thread_Provision receive message parsing");
							provisionRecvData = jsonParsingReceiveData(context, response);
							// A non-JSON body or a missing success key leaves success as "", which
							// maps to 202.
							recvDataParseNum = recvDataParseGetNumber(provisionRecvData);
						}else{
							recvDataParseNum=103;
						}
					}else{
						recvDataParseNum=102;
					}
				}
				else{
					recvDataParseNum = 101;
				}
				
				sendHandlerMessageForProvisionResult(mHandler, recvDataParseNum, provisionRecvData);					
			}
		}).start();
	}

	/**
	 * Writes the matching "system_log" code into the map. The code is also sent as msg.what.
	 */
	private static void sendHandlerMessageForProvisionResult(Handler mHandler, int recvDataParseNum, HashMap provisionRecvData){
			if(recvDataParseNum==200){
				Log.d("AirOTP", "ProvisionQRScan thread_Provision receive message parsing complete");
				provisionRecvData.put("system_log", "200");
			}else if(recvDataParseNum==201){
				Log.d("AirOTP", "ProvisionQRScan thread_Provision receive message parsing failure");
				provisionRecvData.put("system_log", "201");
			}else if(recvDataParseNum==202){
				Log.d("AirOTP", "ProvisionQRScan thread_Provision json object null");
				provisionRecvData.put("system_log", "202");
			}else if(recvDataParseNum == 101){
				Log.d("AirOTP", "ProvisionQRScan thread_Provision Network Disconnected");
				provisionRecvData.put("system_log", "101");
			}else if(recvDataParseNum == 102){
				//response null, hence setting response code as 102 from client
				Log.d("AirOTP", "ProvisionQRScan thread_Provision Read HTTPS Response Result NULL");
				provisionRecvData.put("system_log", "102");
			}else if(recvDataParseNum == 103){
				//response Empty, hence setting response code as 103 from client
				Log.d("AirOTP", "ProvisionQRScan thread_Provision Read HTTPS Response Result Empty");
				provisionRecvData.put("system_log", "103");
			}else{
				Log.d("AirOTP", "ProvisionQRScan thread_Provision UnKnown");
				// Any other number is recorded as "0", while msg.what still carries the original
				// number.
				provisionRecvData.put("system_log", "0");
			}
			// The same map object travels as msg.obj, so the receiver reads system_log and the
			// parsed fields together.
			Message mPProvisionHandlerMsg = mHandler.obtainMessage();
			mPProvisionHandlerMsg.what = recvDataParseNum;
			mPProvisionHandlerMsg.obj = provisionRecvData; //send value to UI Handler
			mHandler.sendMessage(mPProvisionHandlerMsg);
			// Set for every outcome, success or failure, after the message has been queued from
			// this worker thread.
			AirOTPApplication.airotp_pin_check = true;
	}
	
	// store provision result in preferences, secret key encrypted
	public static void setPrefJSONData(Context context, HashMap<String,String> provisionRecvData){
		// The installation id with its hyphens removed is the CryptoUtils key, so the stored
		// secret is the aes256EncryptString output under that key, not the raw value. Only four
		// fields are saved; url, delete_url and time_interval are not.
		String keystore = AirOTPInstallation.id(context).replace("-", "");

		AirOTPPreference.setPreferenceValue(context, "airotp_init_setup_defaultsite_provision_secretkey",
				new CryptoUtils(keystore).aes256EncryptString(provisionRecvData.get("secret_key")));
		AirOTPPreference.setPreferenceValue(context, "airotp_init_setup_defaultsite_provision_otplength",
				provisionRecvData.get("OTP_length"));
		AirOTPPreference.setPreferenceValue(context, "airotp_init_setup_defaultsite_provision_servername",
				provisionRecvData.get("server_name"));
		AirOTPPreference.setPreferenceValue(context, "airotp_init_setup_defaultsite_provision_errormsg",
				provisionRecvData.get("error_message"));
	}
	
	/**
	 * Maps success "true" to 200 and "false" to 201. Anything else goes to 202, including the ""
	 * left for a missing key or a non-JSON body. get never returns null here because every
	 * producer pre-fills success.
	 */
	private static int recvDataParseGetNumber(HashMap provisionRecvData){
		HashMap<String, String> recvParsingData = provisionRecvData;
		
		if(recvParsingData.get("success").equals("true"))
			return 200;
		else if (recvParsingData.get("success").equals("false"))
			return 201;
		else{
			return 202;
		}
	}
	
	// Parse provision response and set time interval
	private static HashMap<String,String> jsonParsingReceiveData(Context context, String rcvStr){
		//It has Response HashMap
		HashMap provisionRecvData = new HashMap<String, String>();
		//Response HashMap init
		provisionRecvData.put("success","");
	    provisionRecvData.put("secret_key","");
	    provisionRecvData.put("OTP_flag","");
	    provisionRecvData.put("url","");
	    provisionRecvData.put("expire_time","");
	    provisionRecvData.put("server_time","");
	    provisionRecvData.put("time_sync_url","");
	    provisionRecvData.put("error_message","");
		provisionRecvData.put("msg_type", "");
		provisionRecvData.put("OTP_length", "");
		provisionRecvData.put("server_name", "");
		provisionRecvData.put("time_interval", "");
		provisionRecvData.put("delete_url", "");
		provisionRecvData.put("error_code", "");
		provisionRecvData.put("system_errno", "");

		JSONObject wvGetResponseData = null;
		try {
			// A body that is not JSON returns the pre-filled map with system_errno "251". Every
			// other field stays "", including success, which recvDataParseGetNumber turns into
			// 202.
			wvGetResponseData= new JSONObject(rcvStr);
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("JSON Object is null");
			provisionRecvData.put("system_errno", "251");
			return provisionRecvData;
		}
		

		//Json Success parsing
		try {
			
			//Json Success Put
			provisionRecvData.put("success",wvGetResponseData.getString("success"));
			
			//check json success value
			if(provisionRecvData.get("success").equals("true")){
				Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] Json Success = true");
			}else if(provisionRecvData.get("success").equals("false")){
				Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] Json Success = false");
			}else{
				Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] Json Success is "+"["+wvGetResponseData.getString("success")+"]");
			}
			
		} catch (JSONException e) {
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [success]");
			// Resets success to "" for a missing key, so the result code becomes 202 rather than
			// 200 or 201.
			provisionRecvData.put("success","");
		}
		
		

		// Each field has its own try block, so a missing key resets only that entry. Defaults
		// differ by key: "8" for OTP_flag and OTP_length, "60" for expire_time, "V-FRONT" for
		// server_name and "" for the rest.
		try {

			provisionRecvData.put("secret_key",wvGetResponseData.getString("secret_key"));
			
		} catch (JSONException e) {
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [secret_key]");
			provisionRecvData.put("secret_key","");
		}

		//OTP flag, defaults to 8
		try {
			provisionRecvData.put("OTP_flag",wvGetResponseData.getString("OTP_flag"));
			
		} catch (JSONException e) {
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [OTP_flag]");
			provisionRecvData.put("OTP_flag","8");
		}

		//parsing for url
		try {
							
			provisionRecvData.put("url",wvGetResponseData.getString("url"));
			
		} catch (JSONException e) {
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [url]");
			provisionRecvData.put("url","");
		}
		
		//parsing for expire time
		try {
											
			provisionRecvData.put("expire_time",wvGetResponseData.getString("expire_time"));
			
		} catch (JSONException e) {
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [expire_time]");
			provisionRecvData.put("expire_time","60");
		}
		
		//Server Time in seconds
		String currentServerTimeSec;
		// time_interval is set only when server_time is present. An empty value compares the
		// device with itself and gives "0", or "-1" if the clock ticks over between the two reads.
		// A missing key leaves time_interval as "".
		try {

			provisionRecvData.put("server_time",wvGetResponseData.getString("server_time"));

			currentServerTimeSec = wvGetResponseData.getString("server_time");

			if (!currentServerTimeSec.isEmpty()) {
				currentServerTimeSec = getTimeServerInterval(currentServerTimeSec);
			} else {
				//Here client time is used as server time
				long currentMillis = System.currentTimeMillis();
				long currentSec = TimeUnit.MILLISECONDS.toSeconds(currentMillis);
				currentServerTimeSec = getTimeServerInterval(String.valueOf(currentSec));
			}
			provisionRecvData.put("time_interval", currentServerTimeSec);

		} catch (JSONException e) {
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [server_time]");
			provisionRecvData.put("server_time","");
		}
		
		//TimeSync Address
		try {
														
			provisionRecvData.put("time_sync_url",wvGetResponseData.getString("time_sync_url"));
		
		} catch (JSONException e) {
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [time_sync_url]");
			provisionRecvData.put("time_sync_url","");
		}
		
		//Error Message
		try {
																
			provisionRecvData.put("error_message",wvGetResponseData.getString("error_message"));
			
		} catch (JSONException e) {
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [error_message]");
			provisionRecvData.put("error_message","");
		}

		//Message Type
		try {
			provisionRecvData.put("msg_type",wvGetResponseData.getString("msg_type"));
		} catch (JSONException e) {
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [msg_type]");
			provisionRecvData.put("msg_type","");
		}

		//OTP Length
		try {
			provisionRecvData.put("OTP_length", wvGetResponseData.getString("OTP_length"));
		}
		catch (JSONException e){
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [OTP_length]");
			provisionRecvData.put("OTP_length", "8"); //default 8
		}

		//Provision server name
		try {
			provisionRecvData.put("server_name", wvGetResponseData.getString("server_name"));
		}
		catch (JSONException e){
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [server_name]");
			provisionRecvData.put("server_name", "V-FRONT"); //default V-FRONT
		}

		//Provision delete_url
		try {
			provisionRecvData.put("delete_url", wvGetResponseData.getString("delete_url"));

		}
		catch (JSONException e){
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [delete_url]");
			provisionRecvData.put("delete_url", "");
		}

		//Provision error code
		try {
			provisionRecvData.put("error_code", wvGetResponseData.getString("error_code"));

		}
		catch (JSONException e){
			Log.d("AirOTP", "ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [error_code]");
			provisionRecvData.put("error_code", "");
		}
		// Every pre-filled key is present in the returned map, so callers can use get() without a
		// null check.
		return provisionRecvData;
	}
}
