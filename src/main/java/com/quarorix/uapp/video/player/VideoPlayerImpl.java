/*
 * Owns one MediaPlayer for its whole life. play sets the data source and display and prepares
 * asynchronously, and onPrepared starts playback and informs the start listener. The prepared flag
 * records whether stop may call MediaPlayer.stop, and reset clears it so play can run again.
 */
package com.quarorix.uapp.video.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/** A VideoPlayer over android.media.MediaPlayer. */
public class VideoPlayerImpl implements VideoPlayer, MediaPlayer.OnPreparedListener {
	private final MediaPlayer player = new MediaPlayer();
	private OnStartListener startListener;
	private MediaPlayer.OnErrorListener errorListener;
	private boolean prepared;

	public void setOnStartListener(OnStartListener listener) {
		startListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		player.setOnCompletionListener(listener);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
		// The error listener is also kept here, so play can report its own setup failures through
		// it.
		player.setOnErrorListener(listener);
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(listener);
	}

	public void play(String url, SurfaceHolder display) {
		try {
			player.setDataSource(url);
			player.setDisplay(display);
			// The listener is set before prepareAsync, so the prepared callback cannot be missed.
			player.setOnPreparedListener(this);
			player.prepareAsync();
		} catch (Exception e) {
			// Any exception from the setup calls, e.g. an IllegalStateException when play is
			// called twice without reset, reaches the error listener as MEDIA_ERROR_UNKNOWN with
			// extra 0; with no listener, nothing reports it.
			if (errorListener != null) {
				errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		if (startListener != null) {
			startListener.onStart(this);
		}
	}

	// MediaPlayer.stop is only allowed once prepared
	public void stop() {
		if (prepared) {
			player.stop();
		}
		// Cleared either way, so a second stop does not call MediaPlayer.stop again.
		prepared = false;
	}

	public void reset() {
		player.reset();
		prepared = false;
	}

	public void release() {
		// After release, the MediaPlayer cannot be used again, so this object is done as well.
		player.release();
	}
}
