/*
 * Sends a deleteProvision request for one site on a background thread and reports the outcome to a
 * Handler. thread_OTPRelease builds form fields from device and app values held in
 * AirOTPApplication plus the activation key, then posts them to the given server URL. The response
 * becomes a result code: 101 with no network, 102 for a null response, 103 for an empty one, and
 * otherwise 200, 201 or 202 from the parsed success field. sendHandlerMessageForOTPReleaseResult
 * records that code in the map as system_log and sends code and map as one Message. Every map sent
 * carries the same keys, so the receiver can read any key without checking that it exists.
 */
package com.velrinix.airotp.module.site;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velrinix.airotp.AirOTPApplication;
import com.velrinix.airotp.utils.AirOTPHTTPSUtils;
import com.velrinix.airotp.utils.AirOTPNetworkState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPSiteRelease {

	/**
	 * OTP Site Release Thread Start
	 * 
	 * @Param Context context
	 * @Param int position
	 * @Param Handler handler
	 * @Param String Server Address
	 * @Param String Release Key
	 * @Return void
	 */
	public static void thread_OTPRelease(final Context context, final int position, final Handler handler,
			final String serverurl, final String activation_key) {

		(new Thread(new Runnable() {
			// Runs off the caller's thread; the Handler then delivers the result on its own
			// looper's thread.
			@Override
			public void run() {

				// Stays 101 when the network check fails, because no request is made in that case.
				int handler_msg_what = 101;
				// Default map with blank values; position stays blank here and is only filled in
				// by the JSON parse.
				HashMap<String, String> mReceiveParseData = new HashMap<String, String>();

				mReceiveParseData.put("success", "");
				mReceiveParseData.put("device_id", "");
				mReceiveParseData.put("msg_type", "");
				mReceiveParseData.put("error_code", "");
				mReceiveParseData.put("server_name", "");
				mReceiveParseData.put("position", "");
				mReceiveParseData.put("system_errno", "");

				// Network Connected
				if (AirOTPNetworkState.isNetworkConnected(context)) {
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
					nameValuePair.add(new BasicNameValuePair("cmd", "deleteProvision"));
					nameValuePair.add(new BasicNameValuePair("os", "Android"));
					nameValuePair.add(new BasicNameValuePair("osVersion",
							AirOTPApplication.airotp_device_release));
					nameValuePair.add(new BasicNameValuePair("model",
							AirOTPApplication.airotp_device_model));
					nameValuePair.add(new BasicNameValuePair("appVersion",
							AirOTPApplication.airotp_application_version));
					nameValuePair.add(new BasicNameValuePair("uuid",
							AirOTPApplication.airotp_application_uuid));
					nameValuePair.add(new BasicNameValuePair("activation_key",
							activation_key));

					// Each release thread keeps its own response.
					String response = AirOTPHTTPSUtils.sendByHTTPSConnPost(
							serverurl, nameValuePair);

					// A null response and an empty response get separate codes, 102 and 103, so
					// the receiver can tell them apart.
					if (response == null) {
						handler_msg_what = 102;
					} else if (response.isEmpty()) {
						handler_msg_what = 103;
					} else {
						Log.d("AirOTP",
								"OTPSiteRelease thread_OTPRelease receive message parsing");
						// Replaces the default map with the parsed one, which also records the row
						// position.
						mReceiveParseData = jsonParsingReceiveData(context,
								position, response);
						// For example, a body of {"success":"true"} yields 200 and
						// {"success":"false"} yields 201.
						handler_msg_what = recvDataParseGetNumber(mReceiveParseData);
					}
				}
				// Reached in each outcome above, including no network, so each call ends with one
				// message to the handler.
				sendHandlerMessageForOTPReleaseResult(handler,
						handler_msg_what, mReceiveParseData);
			}
		})).start();
	}

	/**
	 * OTP Site Release Threadt Result Message Set
	 * 
	 * @param Handler
	 *            handler
	 * @param int what
	 * @param HashMap
	 *            <String, String> obj
	 * @return void
	 */
	private static void sendHandlerMessageForOTPReleaseResult(Handler handler,
			int result, HashMap<String, String> parsingdata) {

		// The parse step returns 200, 201 and 202, each logged with its own system_log.
		if (result == 200) {
			Log.d("AirOTP",
					"ProvisionQRScan thread_Provision receive message parsing complete");
			// system_log holds the result code as a string, for example 102 becomes "102"; any
			// code not listed here is stored as "0".
			parsingdata.put("system_log", "200");
		} else if (result == 201) {
			Log.d("AirOTP",
					"ProvisionQRScan thread_Provision receive message parsing failure");
			parsingdata.put("system_log", "201");
		} else if (result == 202) {
			Log.d("AirOTP",
					"ProvisionQRScan thread_Provision json object null");
			parsingdata.put("system_log", "202");
		} else if (result == 101) {
			Log.d("AirOTP",
					"ProvisionQRScan thread_Provision Network Disconnected");
			parsingdata.put("system_log", "101");
		} else if (result == 102) {
			Log.d("AirOTP",
					"ProvisionQRScan thread_Provision Read HTTPS Response Result NULL");
			parsingdata.put("system_log", "102");
		} else if (result == 103) {
			Log.d("AirOTP",
					"ProvisionQRScan thread_Provision Read HTTPS Response Result Empty");
			parsingdata.put("system_log", "103");
		} else {
			Log.d("AirOTP",
					"ProvisionQRScan thread_Provision UnKnown");
			parsingdata.put("system_log", "0");
		}

		// what carries the result code and obj carries the map, which the receiver must cast back
		// to HashMap<String, String>.
		Message msg = handler.obtainMessage();
		msg.what = result;
		msg.obj = parsingdata;
		handler.sendMessage(msg);
	}

	/**
	 * OTP Site Release Thread Result Number
	 * 
	 * @param HashMap
	 *            <String, String> data
	 * @return int
	 */
	private static int recvDataParseGetNumber(HashMap<String, String> data) {

		HashMap<String, String> temp = data;
		int number_success = 200;
		int number_fail = 201;
		int number_error = 202;

		// get cannot return null here because the parse fills in every key beforehand. The
		// comparison is exact, so "True", a blank value or a missing key all give 202.
		if (temp.get("success").equals("true")) {

			return number_success;

		} else if (temp.get("success").equals("false")) {

			return number_fail;

		} else {

			return number_error;

		}
	}

	/**
	 * OTP Site Release Thread Result JSON Message Data Parsing
	 * 
	 * @param Context
	 *            context
	 * @param int position
	 * @param String
	 *            data
	 * @return HashMap<String, String>
	 */
	private static HashMap<String, String> jsonParsingReceiveData(
			Context context, int position, String data) {

		JSONObject root = null;
		// Every key is filled in first so that each return path yields the same key set.
		HashMap<String, String> temp = new HashMap<String, String>();

		temp.put("success", "");
		temp.put("device_id", "");
		temp.put("msg_type", "");
		temp.put("error_code", "");
		temp.put("server_name", "");
		// The row position is stored as text, for example 3 becomes "3", so the receiver knows
		// which site row the reply is for.
		temp.put("position", String.valueOf(position));
		temp.put("system_errno", "");

		try {
			// A body that is not valid JSON returns at once with system_errno set to "251" and
			// success left blank, which the caller then maps to 202.
			root = new JSONObject(data);

		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("JSON Object is null");
			temp.put("system_errno", "251");
			return temp;
		}

		try {
			// getString also converts non-string values, so a JSON boolean true is stored as
			// "true".
			temp.put("success", root.getString("success"));
			if (temp.get("success").equals("true")) {
				Log.d("AirOTP",
						"OTPSiteRelease [jsonParsingReceiveData] Json Success = true");
			} else if (temp.get("success").equals("false")) {
				Log.d("AirOTP",
						"OTPSiteRelease [jsonParsingReceiveData] Json Success = false");
			} else {
				Log.d("AirOTP",
						"OTPSiteRelease [jsonParsingReceiveData] Json Success is ["
								+ root.getString("success") + "]");
			}

		} catch (JSONException je) {
			Log.d("AirOTP",
					"OTPSiteRelease [jsonParsingReceiveData] JSONException Key is [success]");
			// A missing success key is reset to blank, which later counts as neither true nor
			// false.
			temp.put("success", "");
		}

		try {
			temp.put("device_id", root.getString("device_id"));
		} catch (JSONException je) {
			Log.d("AirOTP",
					"OTPSiteRelease [jsonParsingReceiveData] JSONException Key is [device_id]");
			temp.put("device_id", "");
		}

		try {
			temp.put("msg_type", root.getString("msg_type"));
		} catch (JSONException je) {
			Log.d("AirOTP",
					"ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [msg_type]");
			temp.put("msg_type", "");
		}

		try {
			temp.put("error_code", root.getString("error_code"));
		} catch (JSONException je) {
			Log.d("AirOTP",
					"ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [error_code]");
			temp.put("error_code", "");
		}

		try {
			temp.put("server_name", root.getString("server_name"));
		} catch (JSONException je) {
			Log.d("AirOTP",
					"ProvisionQRScan [jsonParsingReceiveData] JSONException Key is [server_name]");
			// Unlike the other fields, a missing server_name falls back to "V-FRONT" rather than a
			// blank string.
			temp.put("server_name", "V-FRONT");
		}
		return temp;
	}
}
