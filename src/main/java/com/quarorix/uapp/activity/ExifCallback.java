/*
 * Response handler for one EXIF request of the photo viewer, bound to the image URL and its page
 * position. A reply whose meta status is 200 stores its response object as JSON text in the shared
 * exifCache under the URL. It then posts a what-1 message carrying the position and the valid flag
 * to the activity's handler.
 */
package com.quarorix.uapp.activity;

import android.os.Message;

import com.quarorix.uapp.http.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches the EXIF of one image (the response object's JSON text) and tells the activity whether
 * it is valid.
 */
class ExifCallback extends ApiResponseHandler {
	final PhotoViewActivity activity;
	final String url;
	final int position;

	ExifCallback(PhotoViewActivity activity, String url, int position) {
		this.activity = activity;
		this.url = url;
		this.position = position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
			// Other statuses and unparsable replies cache nothing and send no message.
			if (response.getJSONObject("meta").getInt("status") == 200) {
				JSONObject exif = response.getJSONObject("response");
				PhotoViewActivity.exifCache.put(url, exif.toString());
				Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = position;
				// optBoolean gives false when valid is absent, so such a reply counts as invalid.
				msg.obj = exif.optBoolean("valid");
				activity.handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
