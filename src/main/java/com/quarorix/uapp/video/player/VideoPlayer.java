/*
 * Video player contract driven through a SurfaceHolder. Listeners are set first and play starts
 * loading; stop halts playback, reset returns the player to a fresh state so play can be called
 * again, and release ends its use.
 */
package com.quarorix.uapp.video.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/** Plays one video at a time on a surface. */
public interface VideoPlayer {

	interface OnStartListener {
		/**
		 * Called once the video is prepared and has started.
		 */
		void onStart(VideoPlayer player);
	}

	void setOnStartListener(OnStartListener listener);

	void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

	void setOnErrorListener(MediaPlayer.OnErrorListener listener);

	void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener);

	/** Loads the video at url and starts it on display once ready. */
	void play(String url, SurfaceHolder display);

	void stop();

	/** Back to the state before play. */
	void reset();

	void release();
}
