/*
 * Plays an uploaded video inside the post's page. The first tap hides the play button and puts the
 * fragment's wait view over the first image. It then starts VideoLauncher and has the fragment's
 * video player play onto the video surface, while buffering percentages update the counter. A tap
 * while the play button is hidden makes the fragment release the player.
 */
package com.quarorix.uapp.archive;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.quarorix.uapp.gesture.ImageTouchListener;
import com.quarorix.uapp.util.VideoLauncher;
import com.quarorix.uapp902514.R;

/**
 * A tap on an uploaded video plays it in the page, under the wait layer that counts the buffering;
 * a tap while it plays stops it.
 */
class UserVideoPlayClickListener extends ImageTouchListener implements MediaPlayer.OnBufferingUpdateListener {
    final PostFragment fragment;
    final String originUrl;

    /**
     * imageUrl is not kept.
     */
    UserVideoPlayClickListener(PostFragment fragment, String imageUrl, String originUrl) {
        this.fragment = fragment;
        this.originUrl = originUrl;
    }

    @Override
    protected void onTap(View view) {
        // The play button's visibility is the only play state here: hidden means a video was
        // already started.
        if (fragment.videoPlayButton.getVisibility() != View.VISIBLE) {
            fragment.releaseVideoPlayer();
            return;
        }
        fragment.videoPlayButton.setVisibility(View.GONE);
        // The counter is reset before buffering updates arrive. The wait view is then added to the
        // parent of the first image view, so imageViews must not be empty.
        fragment.processNumberText.setText("0%");
        ((ViewGroup) ((View) fragment.imageViews.get(0)).getParent()).addView(fragment.scanWaitView);
        VideoLauncher.getInstance().start(Uri.parse(originUrl));
        SurfaceView surface = (SurfaceView) fragment.getView().findViewById(R.id.video_surface);
        // The listener is set before play, so early buffering updates are not missed.
        fragment.getVideoPlayer().setOnBufferingUpdateListener(this);
        fragment.getVideoPlayer().play(originUrl, surface.getHolder());
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100; for example, 45 shows "45%".
        fragment.processNumberText.setText(percent + "%");
    }
}
