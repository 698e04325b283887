/*
 * Runnable that calls the activity's showFragment for section 0, passing true.
 */
package com.quarorix.uapp.activity;

/**
 * Run when the new-posts notification opens IndexActivity: brings the posts section back and
 * refreshes it.
 */
class NewCountRunnable implements Runnable {
	final IndexActivity activity;

	NewCountRunnable(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showFragment(0, true);
	}
}
