/*
 * Main-thread handler of the photo viewer that dispatches on what; messages with any other what
 * value are ignored.
 */
package com.quarorix.uapp.activity;

import android.os.Handler;
import android.os.Message;

/**
 * The activity's main-thread messages: what 0 is an image result, what 1 says whether the EXIF of
 * the photo at arg1 is valid.
 */
class PhotoHandler extends Handler {
	final PhotoViewActivity activity;

	PhotoHandler(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.handleImageMessage(msg);
		} else if (msg.what == 1) {
			activity.handleExifValid(msg);
		}
	}
}
