/*
 * MediaPlayer error callback that releases the fragment's player and shows a toast.
 */
package com.quarorix.uapp.archive;

import android.media.MediaPlayer;

import com.quarorix.uapp.util.AppUtils;

/** The video cannot play: the page goes back to its thumbnail and says so. */
class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    final PostFragment fragment;

    PlayerErrorListener(PostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fragment.releaseVideoPlayer();
        AppUtils.showToast(fragment.getActivity(), "该手机暂不支持视频播放", false);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
