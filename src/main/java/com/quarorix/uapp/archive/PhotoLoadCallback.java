/*
 * Universal Image Loader listener for one post photo; only completion is handled, so a failed or
 * cancelled load leaves the view and divider as they were.
 */
package com.quarorix.uapp.archive;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** A loaded image fills its sized view and the divider shown while it loaded goes. */
class PhotoLoadCallback extends SimpleImageLoadingListener {
    final PostFragment fragment;
    final ImageView imageView;

    PhotoLoadCallback(PostFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // FIT_XY stretches the bitmap to the view's bounds, which are already set for the photo.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The fragment may have no divider, hence the null check.
        if (fragment.dashboardDivider != null) {
            fragment.dashboardDivider.setVisibility(View.GONE);
        }
    }
}
