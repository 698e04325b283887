/*
 * Self-rescheduling runnable posted on the page dots' layout.
 */
package com.quarorix.uapp.activity;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades the page dots out once 2 s have passed since the last page change.
 */
class IndicatorRunnable implements Runnable {
	final PhotoViewActivity activity;

	IndicatorRunnable(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Example: a last change at 1000 ms with now at 2500 ms gives a wait of 500, so the
		// runnable reposts itself for the rest; one runnable thus covers any number of page
		// changes, all timed with uptimeMillis.
		long wait = activity.lastChangeTime + 2000 - SystemClock.uptimeMillis();
		if (wait > 0) {
			activity.navigationLayout.postDelayed(this, wait);
			return;
		}
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(activity.animDuration);
		activity.navigationLayout.startAnimation(fadeOut);
		activity.navigationLayout.setVisibility(View.INVISIBLE);
	}
}
