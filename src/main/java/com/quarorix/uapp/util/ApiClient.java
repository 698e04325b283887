/*
 * Static wrapper over one AsyncHttpClient. request sends a GET and post sends a POST, both to the
 * base URL joined with the api path, with the given params and handler.
 */
package com.quarorix.uapp.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarorix.uapp.UAppApplication;
import com.quarorix.uapp902514.R;

/**
 * Calls the blog API at the address of the setting api_base_url, read on every call.
 */
public class ApiClient {
	/**
	 * One client instance is shared by every call of both methods.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	private static String getUrl(String api) {
		Context context = UAppApplication.getInstance();
		// The saved preference wins; without it, the api_base_url string resource is used. The api
		// path is appended as is, with no separator added, so any slash between them must already
		// be in the base or in the path.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("api_base_url", context.getString(R.string.api_base_url)) + api;
	}

	public static void request(String api, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(getUrl(api), params, handler);
	}

	/**
	 * The flag's meaning shows nowhere in the app (its one caller passes false); it does not
	 * change the request.
	 */
	public static void post(String api, RequestParams params, AsyncHttpResponseHandler handler, boolean flag) {
		client.post(getUrl(api), params, handler);
	}
}
