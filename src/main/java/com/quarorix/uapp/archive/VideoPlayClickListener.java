/*
 * Opens an externally hosted video's page through AppUtils.openUrl when its image is tapped.
 */
package com.quarorix.uapp.archive;

import android.view.View;

import com.quarorix.uapp.gesture.ImageTouchListener;
import com.quarorix.uapp.util.AppUtils;

/** A tap on a video from another site opens its page there. */
class VideoPlayClickListener extends ImageTouchListener {
    final PostFragment fragment;
    final String originUrl;

    /**
     * The arguments come as originUrl then imageUrl, the reverse of UserVideoPlayClickListener.
     * imageUrl is not kept.
     */
    VideoPlayClickListener(PostFragment fragment, String originUrl, String imageUrl) {
        this.fragment = fragment;
        this.originUrl = originUrl;
    }

    @Override
    protected void onTap(View view) {
        AppUtils.openUrl(fragment.getActivity(), originUrl);
    }
}
