/*
 * Start callback of the fragment's VideoPlayer.
 */
package com.quarorix.uapp.archive;

import android.view.View;
import android.view.ViewGroup;

import com.quarorix.uapp.video.player.VideoPlayer;

/** The video plays: the wait layer goes and the thumbnail fades out over it. */
class PlayerStartListener implements VideoPlayer.OnStartListener {
    final PostFragment fragment;

    PlayerStartListener(PostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(VideoPlayer player) {
        // The fragment's first image view is the video's thumbnail; the wait view is removed from
        // that thumbnail's parent before the fade-out starts.
        View image = (View) fragment.imageViews.get(0);
        ((ViewGroup) image.getParent()).removeView(fragment.scanWaitView);
        image.startAnimation(fragment.fadeOutAnimation);
    }
}
