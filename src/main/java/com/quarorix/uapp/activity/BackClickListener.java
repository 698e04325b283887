/*
 * A tap fills the activity's EXIF panel first and only then makes it visible, so the panel appears
 * already holding the current photo's data.
 */
package com.quarorix.uapp.activity;

import android.view.View;

import com.quarorix.uapp.listener.BaseClickListener;

/**
 * Turns the photo over: shows its EXIF on the panel.
 */
class BackClickListener extends BaseClickListener {
	final PhotoViewActivity activity;

	BackClickListener(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onViewClick(View view) {
		activity.showExifInfo();
		activity.exifPanel.setVisibility(View.VISIBLE);
	}
}
