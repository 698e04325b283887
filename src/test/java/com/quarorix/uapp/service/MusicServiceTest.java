package com.quarorix.uapp.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.quarorix.uapp.TestSupport;
import com.quarorix.uapp.archive.PostPagerFragment;
import com.quarorix.uapp.widget.AsyncSoundPlayer;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
	/** The audio post's song. */
	static final String URL = "http://localhost:8080/files/song.wav";

	{
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** A play intent plays the song under a notification; a tap on it, or the song's end, stops all. */
	@Test
	public void playsAndStops() throws Exception {
		Intent intent = new Intent().putExtra("songUrl", URL).putExtra("postId", "1009").putExtra("title", "Morning Tone");
		var service = Robolectric.buildService(QuarorixMusicService.class, intent).create().get();
		var nm = service.getSystemService(NotificationManager.class);
		Map states = new PostPagerFragment().getAudioStates();
		for (int i = 0; i < 2; i++) {
			service.onStart(intent, i);
			assertTrue(TestSupport.idleUntil(() -> Integer.valueOf(2).equals(states.get("1009")), 20000));
			MediaPlayer mp = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "player"), "mediaPlayer");
			assertEquals(DataSource.toDataSource(URL), shadowOf(mp).getDataSource());
			assertEquals(STARTED, shadowOf(mp).getState());
			var n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("Morning Tone", n.tickerText);
			if (i == 0)
				n.contentIntent.send();
			else
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			assertTrue(TestSupport.idleUntil(() -> shadowOf(mp).getState() == END
					&& states.get("1009").equals(0) && shadowOf(nm).size() == 0, 20000));
		}
	}

	/** AsyncSoundPlayer plays, then stops, on a worker thread that ends with the queue. */
	@Test
	public void playerRunsQueueInOrder() throws Exception {
		Object[] made = new Object[2];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> { made[0] = shadow; made[1] = Thread.currentThread(); });
		AsyncSoundPlayer player = new AsyncSoundPlayer(null);
		player.play(RuntimeEnvironment.getApplication(), Uri.parse(URL), false, AudioManager.STREAM_MUSIC, null);
		player.stop();
		assertTrue(TestSupport.idleUntil(() -> made[1] != null && !((Thread) made[1]).isAlive(), 20000));
		assertEquals(END, ((ShadowMediaPlayer) made[0]).getState());
	}
}
