/*
 * MediaPlayer completion callback that hands cleanup to the fragment's releaseVideoPlayer, the
 * same call the error path uses.
 */
package com.quarorix.uapp.archive;

import android.media.MediaPlayer;

/** The video ended: the page shows its thumbnail and play control again. */
class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final PostFragment fragment;

    PlayerCompletionListener(PostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        fragment.releaseVideoPlayer();
    }
}
