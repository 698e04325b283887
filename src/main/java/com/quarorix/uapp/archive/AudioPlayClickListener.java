/*
 * Tap handler for a post's audio control; one state map keyed by post id is shared among posts.
 */
package com.quarorix.uapp.archive;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quarorix.uapp.gesture.ImageTouchListener;
import com.quarorix.uapp.service.QuarorixMusicService;
import com.quarorix.uapp902514.R;

import java.util.Map;

/**
 * A tap on the play control: stops the post's song while it plays or loads, otherwise starts it
 * in the music service and shows it loading until the service reports the state.
 */
class AudioPlayClickListener extends ImageTouchListener {
    final PostFragment fragment;
    final Map audioStates;
    final String musicUrl;

    AudioPlayClickListener(PostFragment fragment, PostPagerFragment host, Map audioStates, String musicId, String musicUrl) {
        this.fragment = fragment;
        this.audioStates = audioStates;
        this.musicUrl = musicUrl;
    }

    @Override
    protected void onTap(View view) {
        Activity activity = fragment.getActivity();
        Integer state = (Integer) audioStates.get(fragment.postId);
        // A missing state or 0 counts as stopped. Any other value means loading or playing, and
        // the broadcast with the service's action asks it to stop.
        if (state != null && state != 0) {
            activity.sendBroadcast(new Intent("com.quarorix.uapp.service.QuarorixMusicService"));
            return;
        }
        // one song plays at a time
        audioStates.clear();
        // State 1 marks the post as loading until the service reports back.
        audioStates.put(fragment.postId, 1);
        fragment.showLoadingImage(fragment.playImage, R.drawable.progressbar_loading);
        Intent intent = new Intent(activity, QuarorixMusicService.class);
        intent.putExtra("songUrl", musicUrl);
        intent.putExtra("postId", fragment.postId);
        intent.putExtra("title", fragment.songNameText.getText().toString());
        intent.putExtra("description", fragment.artistNameText.getText().toString());
        // The extras carry the song URL, the post id, and the title and artist text currently
        // shown on the page.
        activity.startService(intent);
    }
}
