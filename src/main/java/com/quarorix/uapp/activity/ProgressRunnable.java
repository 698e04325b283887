/*
 * Runnable carrying one percentage for the viewer's current page.
 */
package com.quarorix.uapp.activity;

import com.quarorix.uapp.archive.PhotoPageView;

/**
 * Shows the loaded percentage on the current page.
 */
class ProgressRunnable implements Runnable {
	final PhotoViewActivity activity;
	final int progress;

	ProgressRunnable(PhotoViewActivity activity, int progress) {
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	public void run() {
		// currentIndex is read when the runnable runs, not when it was posted, and the page is
		// null if the pager holds none there.
		PhotoPageView page = ((ImagePagerAdapter)activity.pager.getAdapter()).getPage(activity.currentIndex);
		if (page != null) {
			page.setProgress(progress);
		}
	}
}
