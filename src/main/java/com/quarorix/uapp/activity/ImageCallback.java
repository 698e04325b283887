/*
 * Completion callback for one image load of the photo viewer, carrying the page index, key,
 * original width and GIF flag of the request.
 */
package com.quarorix.uapp.activity;

import android.graphics.Bitmap;

import com.quarorix.uapp.util.ImageLoader;

/**
 * A loaded image is the final one for its page; a failed load (null) ends the page's loading too.
 */
class ImageCallback implements ImageLoader.Callback {
	final PhotoViewActivity activity;
	final int index;
	final int key;
	final int oriWidth;
	final boolean isGif;

	ImageCallback(PhotoViewActivity activity, int index, int key, int oriWidth, boolean isGif) {
		this.activity = activity;
		this.index = index;
		this.key = key;
		this.oriWidth = oriWidth;
		this.isGif = isGif;
	}

	@Override
	public void onLoaded(Bitmap image) {
		// Always passes true as the last argument, marking this as the page's final image; a null
		// bitmap is passed on unchanged.
		activity.postImageResult(index, key, image, oriWidth, isGif, true);
	}
}
