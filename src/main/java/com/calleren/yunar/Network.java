/*
 * Sends form-encoded POST requests to a server whose base URL comes from the yunar.server system
 * property, and turns the replies into a string, a Bitmap or a list of autocomplete suggestions.
 * postToServer is the one path to the network: post, getBmp and autoComplete (through post) all go
 * through it, and it returns null for any reply other than 200. A shared simpleLock flag lets one
 * request run at a time, and a call made while it is set returns null at once rather than waiting.
 * Failures reach callers as an empty string, null or an empty list, not as exceptions.
 */
package com.calleren.yunar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calleren.yunar.log.YunarLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class Network {
	/**
	 * Shared by all calls, so each reply body has to be read or consumed before the next request.
	 */
	private static DefaultHttpClient httpClient = new DefaultHttpClient();
	public final static String serverUrl = System.getProperty("yunar.server", "http://www.app-server.example/");
	private static boolean simpleLock = false;
	private final static String TAG = "Network";
	public static List<String> transTypes = new ArrayList<String>(0);
	
	private static HttpResponse postToServer(String uriAfterHost, Map<String, String> params) {
		// Cleared again on every exit path below, including each caught exception, so a failed
		// request does not block later ones.
		if(simpleLock == false){
			simpleLock = true;
			String url = serverUrl + uriAfterHost;
			HttpResponse httpResp = null;
			HttpPost httpRequest = new HttpPost(url);
			List<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, String> m : params.entrySet()) {
				postParam.add(new BasicNameValuePair(m.getKey(), m.getValue()));
			}
			try {
				HttpEntity httpEntity = new UrlEncodedFormEntity(postParam, "UTF-8");
				httpRequest.setEntity(httpEntity);
				YunarLog.i(TAG, "sendPost");
				httpResp = httpClient.execute(httpRequest);
				YunarLog.i(TAG, "gotResponse");
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					YunarLog.i(TAG, "responseOK");
					simpleLock = false;
					return httpResp;
				} else {
					YunarLog.i(TAG, "responseFailed");
					if (httpResp.getEntity() != null)
						httpResp.getEntity().consumeContent(); // frees the connection for the next request
					simpleLock = false;
					return null;
				}
			} catch (UnsupportedEncodingException e) {
				simpleLock = false;
				YunarLog.i(TAG, "error1");
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				simpleLock = false;
				YunarLog.i(TAG, "error2");
				e.printStackTrace();
			} catch (IOException e) {
				simpleLock = false;
				YunarLog.i(TAG, "error3");
				e.printStackTrace();
			}
			simpleLock = false;
			return null;
		}
		return null;
	}
	
	public static String post(String uriAfterHost, Map<String, String> params) {
		YunarLog.i(TAG, uriAfterHost);
		String result = "";
		HttpResponse httpResp = postToServer(uriAfterHost, params);
		if (httpResp == null) return result;
		HttpEntity httpEntity = httpResp.getEntity();
		InputStream inputStream;
		try {
			inputStream = httpEntity.getContent();
			StringBuffer sb = new StringBuffer();
	        BufferedReader reader = new BufferedReader
	        (new InputStreamReader(inputStream));
	        String line = "";   
	        // readLine drops line breaks, so a reply of several lines is joined into one string.
	        while ((line = reader.readLine()) != null){
	           sb.append(line);         
	        }   
	        inputStream.close(); 
			result = sb.toString();
			YunarLog.i(TAG, result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static Bitmap getBmp(String uriAfterHost, Map<String, String> params) {
		HttpResponse httpResp = postToServer(uriAfterHost, params);
		if (httpResp == null) return null;
		HttpEntity httpEntity = httpResp.getEntity();
	    InputStream inputStream = null;
	    Bitmap bmp = null;
		try {
			inputStream = httpEntity.getContent();
			// Returns null when BitmapFactory cannot decode the body, the same as when no response
			// arrived.
			bmp = BitmapFactory.decodeStream(inputStream);
		    inputStream.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return bmp;	
	}
	
	public static ArrayList<String> autoComplete(String input) {
		ArrayList<String> reply = new ArrayList<String>();
		if(!input.equals("")){
			String lang = MainActivity.lang;
			Map<String, String> params = new IdentityHashMap<String, String>();
			params.put("type", "1");
			params.put("term", input);
			for (String s : transTypes) {
				// IdentityHashMap compares keys by reference, so each new String("transType") is a
				// separate entry and every value in transTypes is posted under the same name; a
				// map comparing keys by equals would keep only the last.
				params.put(new String("transType"), s);
			}
			// Any language other than zh-CN adds lang=en; for zh-CN the parameter is left out.
			if (!lang.equals("zh-CN")) {
				params.put("lang", "en");
			}
			String result = post("commonQuery.do?" + "cmd=" + "getTransPlace", params);
			// A blocked or failed request gives an empty string and so an empty list; a reply that
			// is not a JSON array also returns the empty list.
			if(result != null && !result.equals("")){
				JSONArray ja = null;
				try {
					ja = new JSONArray(result);
				} catch (JSONException e) {
					e.printStackTrace();
					return reply;
				}
				for(int i = 0; i < ja.length(); i++) {
					try {
						String desc = (String)ja.get(i);
						reply.add(desc);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return reply;
		}
		else return reply;
	}
}
