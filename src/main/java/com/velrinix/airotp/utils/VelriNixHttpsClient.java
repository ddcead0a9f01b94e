package com.velrinix.airotp.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.NameValuePair;

public class VelriNixHttpsClient 
{
	// The platform's check of the server certificate against the host name, taken before this
	// class sets its own verifier as the default.
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

//	HTTPS Client core Method 
	/**
	 * https Client
	 * <pre>
	 * [Description]
	 *  https call
	 * [Input/Output]
	 *  String
	 * 
	 * <pre>   
	 * @param httpspara : HTTPS URL
	 * @param param : POST parameters
	 * @return https return message (String), empty on error
	 */	
	public static String HttpsClient(String httpspara, List<NameValuePair> param)
	{
		String result = new String();
		
		URL url = null;
		HttpsURLConnection https = null;
		OutputStream os = null;
		InputStream is = null;
		BufferedReader in = null;

		StringBuilder parameter = new StringBuilder();

		// Pairs are joined as name=value with "&" between them and no URL encoding, so values must
		// not contain '&', '=' or spaces; an empty list sends an empty body.
		for (int i = 0; i < param.size(); i++) {
			if (i == 0) {
				parameter.append(param.get(i).getName() + "=" + param.get(i).getValue());
			} else {
				parameter.append("&" + param.get(i).getName() + "="
						+ param.get(i).getValue());
			}
		}
		
		try
		{
			String requestBody = parameter.toString();
			// The parameter text now lives only in requestBody; the builder is emptied once it
			// has been copied out.
			parameter.setLength(0); // clean buffer of parameters 
			
			url = new URL(httpspara);
			
			// Only hosts in this list, with a certificate for that host, pass the hostname check;
			// connecting to any other host, including a new server, fails with an IOException and
			// yields an empty result.
			HostnameVerifier hostnameVerifier = new HostnameVerifier() {
				 @Override
				 public boolean verify(String hostname, SSLSession session) {
					// only the known servers are accepted, and only with their own certificate
					if(hostname.equalsIgnoreCase("host-a.example")||
							hostname.equalsIgnoreCase("host-b.example")||
							hostname.equalsIgnoreCase("host-c.example")||
							hostname.equalsIgnoreCase("host-d.example")||
							hostname.equalsIgnoreCase("host-e.example")||
							hostname.equalsIgnoreCase("host-f.example")||
							hostname.equalsIgnoreCase("host-g.example")||
							hostname.equalsIgnoreCase("203.0.113.10")||
							hostname.equalsIgnoreCase("host-h.example")||
							hostname.equalsIgnoreCase("host-i.example")||
							hostname.equalsIgnoreCase("host-j.example")||
							hostname.equalsIgnoreCase("host-k.example")) {
						return PLATFORM_VERIFIER.verify(hostname, session);
					}
	                return false;
	            }
	        };

	        // Use the platform's default trust managers
	        SSLContext sc = SSLContext.getInstance("SSL");
	        // Null key and trust managers make the context use the platform defaults, so server
	        // certificates are still checked against the system trust store.
	        sc.init(null, null, new SecureRandom());

			// These set process-wide defaults, so every HttpsURLConnection opened afterwards in
			// the app uses this verifier and socket factory, not just this one.
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			// Create the Http connection and connect to HTTPS Server
			https= (HttpsURLConnection) url.openConnection();
		
			// Only the connect timeout is set; reading the response has no timeout here and can
			// block the calling thread.
			https.setConnectTimeout(5000);
			https.setDoInput(true);
			https.setDoOutput(true);
			https.setRequestMethod("POST");
			https.setUseCaches(false);

			os = https.getOutputStream();
			// getBytes() uses the platform default charset, so non-ASCII values depend on the
			// device encoding.
			os.write(requestBody.getBytes());
			os.flush();
			os.close();

			is = https.getInputStream();
			InputStreamReader aReader = new InputStreamReader(is);
			in = new BufferedReader(aReader);
			
			String inputLine;
			// readLine drops line breaks, so a multi-line response comes back joined into one
			// line.
			while((inputLine = in.readLine()) != null)
				result += inputLine;
			
			in.close();

		}catch (MalformedURLException me){
			// On a malformed URL, or on TLS setup failures below, result stays the empty string
			// set at the start.
			Log.e("MalformedURLException", me.getMessage());
		}
		catch (IOException ioe)
		{
			result = "";
			Log.e("IOException", ioe.getMessage());
			ioe.printStackTrace();
		}
		catch(NoSuchAlgorithmException e)
		{
			Log.e("NoSuchAlgorithmExceptio", e.getMessage());
		}
		catch(KeyManagementException Kme)
		{
			Log.e("KeyManagementException", Kme.getMessage());
		}
		finally
		{
			// Closing an already closed reader or stream is harmless, so these repeat closes after
			// the normal path are fine.
			try
			{ 
				if(in != null) in.close();
					
				
				if(is != null) is.close();
					
				
				if(os != null) os.close();
					
				
				if(https != null) https.disconnect();
					
				
			}catch (Exception e) {
				Log.e("Exception", e.getMessage());
			}   			
		}
	
		return result;
		
	}
}
