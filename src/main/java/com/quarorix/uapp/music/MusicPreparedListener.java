/*
 * Reports the song's post to PostPagerFragment once the player finishes preparing. setPostId must
 * be called before preparation completes, or the state is reported for the previous song's post.
 */
package com.quarorix.uapp.music;

import android.media.MediaPlayer;

import com.quarorix.uapp.archive.PostPagerFragment;
import com.quarorix.uapp.service.QuarorixMusicService;

/**
 * Shows the song's post as playing once its player is prepared.
 */
public class MusicPreparedListener implements MediaPlayer.OnPreparedListener {
    // The service plays one song at a time, so the post of the latest song is kept here for the
    // stop receiver too (which the song's end also reaches).
    private static String postId;

    public MusicPreparedListener(QuarorixMusicService service) {
    }

    public void setPostId(String id) {
        postId = id;
    }

    /**
     * Static, so the post id can be read without holding this listener.
     */
    public static String getPostId() {
        return postId;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        PostPagerFragment.notifyAudioState(postId, 2);
    }
}
