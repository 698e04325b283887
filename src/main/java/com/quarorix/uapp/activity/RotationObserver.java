/*
 * ContentObserver on the auto-rotate setting; its callbacks arrive on the given handler.
 */
package com.quarorix.uapp.activity;

import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Follows the system auto-rotate setting while the viewer is open: on, the sensor turns the
 * screen; off, the system decides.
 */
class RotationObserver extends ContentObserver {
	final PhotoViewActivity activity;

	RotationObserver(PhotoViewActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		// A missing setting reads as 0, which counts as off; the value is kept in the activity's
		// autoRotateSetting field.
		activity.autoRotateSetting = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		// Only 1 maps to SCREEN_ORIENTATION_SENSOR; every other value maps to UNSPECIFIED.
		activity.setRequestedOrientation(activity.autoRotateSetting == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
