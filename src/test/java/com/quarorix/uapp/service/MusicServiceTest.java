/*
 * Checks the music service under Robolectric against the local server that TestSupport starts.
 * Each tap on an audio post's play control yields a start intent, which the test hands to the
 * service by hand. A create listener captures the newest MediaPlayer's shadow so its source and
 * state can be checked. The rounds stop playback three ways: by the notice's intent, by the song
 * ending, and by destroying the service.
 */
package com.quarorix.uapp.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.NotificationManager;
import android.os.Looper;
import android.widget.ImageView;

import com.quarorix.uapp.TestSupport;
import com.quarorix.uapp.activity.PostActivity;
import com.quarorix.uapp902514.R;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
	/** A tap on the audio post's play control plays its song under a notice; a tap on that, the song's end, or the service's end stops it. */
	@Test
	public void playsAndStops() throws Exception {
		HttpServer server = TestSupport.startServer();
		try {
			DataSource song = DataSource.toDataSource("http://localhost:" + server.getAddress().getPort() + "/files/song.wav");
			// A 1000 ms song with no preparation delay, so the 1500 ms idle in the second round
			// runs past its end.
			ShadowMediaPlayer.addMediaInfo(song, new ShadowMediaPlayer.MediaInfo(1000, 0));
			ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
			// A one-slot array lets the lambda replace the shadow each time the service creates a
			// player.
			ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
			PostActivity post = TestSupport.openPost(27);
			ImageView play = (ImageView) TestSupport.page(post, -1).findViewById(R.id.play_image);
			var nm = shadowOf(post.getSystemService(NotificationManager.class));
			ServiceController<QuarorixMusicService> service = null;
			for (int i = 0; i < 2; i++) {
				TestSupport.tap(play);
				var started = shadowOf(post).getNextStartedService();
				// One controller is kept so that later starts reach the same service instance;
				// startId i counts the starts, 0 then 1.
				service = service == null ? Robolectric.buildService(QuarorixMusicService.class, started).create() : service.withIntent(started);
				service.startCommand(0, i);
				assertTrue(TestSupport.idleUntil(() -> TestSupport.resId(play) == R.drawable.dashboard_audio_pause, 20000));
				assertEquals(song, player[0].getDataSource());
				assertEquals(STARTED, player[0].getState());
				var n = nm.getAllNotifications().get(0);
				assertEquals("Morning Tone-The Sines", n.tickerText);
				// Round 0 stops by sending the notice's content intent, round 1 by letting the
				// clock pass the song's end.
				if (i == 0)
					n.contentIntent.send();
				else
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
				// END is the player's state after release, so each stop path must release it,
				// restore the play icon and cancel the notice.
				assertTrue(TestSupport.idleUntil(() -> player[0].getState() == END
						&& TestSupport.resId(play) == R.drawable.dashboard_audio_play && nm.size() == 0, 20000));
			}
			// Played again, then the service is destroyed: the song stops with it.
			TestSupport.tap(play);
			service.withIntent(shadowOf(post).getNextStartedService()).startCommand(0, 2);
			assertTrue(TestSupport.idleUntil(() -> TestSupport.resId(play) == R.drawable.dashboard_audio_pause, 20000));
			service.destroy();
			assertTrue(TestSupport.idleUntil(() -> player[0].getState() == END && TestSupport.resId(play) == R.drawable.dashboard_audio_play, 5000));
		} finally {
			// Stopped in finally so the port closes even when an assertion fails.
			server.stop(0);
		}
	}
}
