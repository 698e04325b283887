/*
 * Routes the JSON-object failure callback into the string failure callback, so subclasses handle
 * all errors in one override.
 */
package com.quarorix.uapp.http;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The JSON handler of the blog API. Every failure, whatever its body (a JSON object, text or none;
 * the API answers no arrays), reaches onFailure(int, Header[], String, Throwable).
 */
public class ApiResponseHandler extends JsonHttpResponseHandler {
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		// A null body stays null; otherwise the object's JSON text is passed on.
		onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
	}
}
