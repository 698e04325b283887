/*
 * A tap hides the EXIF panel with GONE, so it takes no layout space and the photo underneath is
 * seen again.
 */
package com.quarorix.uapp.activity;

import android.view.View;

import com.quarorix.uapp.listener.BaseClickListener;

/**
 * A tap on the EXIF panel turns back to the photo.
 */
class ExifClickListener extends BaseClickListener {
	final PhotoViewActivity activity;

	ExifClickListener(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onViewClick(View view) {
		activity.exifPanel.setVisibility(View.GONE);
	}
}
