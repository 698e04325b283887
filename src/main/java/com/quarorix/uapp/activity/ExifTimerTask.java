/*
 * Timer task of the photo viewer; a Timer runs it on its own thread, so the check is moved to the
 * UI thread.
 */
package com.quarorix.uapp.activity;

import android.view.View;

import java.util.TimerTask;

/**
 * Runs 2 s after start: if the background is still hidden (the first photo has not come, so the
 * page has not faded it in), it fades in now and the EXIF is loaded.
 */
class ExifTimerTask extends TimerTask {
	final PhotoViewActivity activity;

	ExifTimerTask(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped once the activity is finishing, so a late timer does not animate a
				// closing screen.
				if (!activity.isFinishing() && activity.blackMask.getVisibility() != View.VISIBLE) {
					activity.showFadeIn();
				}
			}
		});
	}
}
