/*
 * Page-change listener of the photo viewer: it hands the newly selected page to the pager, brings
 * back the page dots, then lets the activity react.
 */
package com.quarorix.uapp.activity;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final PhotoViewActivity activity;

	PageChangeListener(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// getPage returns null while the pager holds no page at that position.
		activity.pager.setCurrentView(((ImagePagerAdapter)activity.pager.getAdapter()).getPage(position));
		// The page dots come back on every change; IndicatorRunnable hides them 2 s after the last.
		activity.lastChangeTime = SystemClock.uptimeMillis();
		if (activity.navigationLayout.getVisibility() == View.INVISIBLE) {
			activity.navigationLayout.setVisibility(View.VISIBLE);
			// Posted only when the dots were hidden; while they show, the pending runnable already
			// reads the new lastChangeTime and waits longer.
			activity.navigationLayout.postDelayed(new IndicatorRunnable(activity), 2000);
		}
		activity.onPageSelected(position);
	}
}
