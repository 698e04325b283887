/*
 * Singleton over the application Context, created by init; getInstance returns null until then.
 * start remembers the video's Uri, broadcasts the music service's stop action and takes transient
 * audio focus. stop gives the focus back only for the Uri last started, so a stop for an earlier
 * video leaves the current one's focus alone.
 */
package com.quarorix.uapp.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

/**
 * Makes room for the video that plays in a page: the blog's song stops and other sound pauses
 * (the video takes the audio focus) until that video stops.
 */
public class VideoLauncher {
	private static VideoLauncher instance;
	private final Context context;
	private final AudioManager audioManager;
	private Uri playing;

	private VideoLauncher(Context context) {
		// The application Context is kept, so the singleton holds no Activity alive.
		this.context = context.getApplicationContext();
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new VideoLauncher(context);
		}
	}

	public static VideoLauncher getInstance() {
		return instance;
	}

	public void start(Uri uri) {
		playing = uri;
		context.sendBroadcast(new Intent("com.quarorix.uapp.service.QuarorixMusicService"));
		// With a null listener, this class gets no callbacks when focus changes later.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public void stop(Uri uri) {
		// uri must not be null. equals against a null playing is false, so a second stop does
		// nothing.
		if (uri.equals(playing)) {
			playing = null;
			audioManager.abandonAudioFocus(null);
		}
	}
}
