/*
 * Hands sound requests to a background PlayerThread: play and stop add SoundCommand objects to a
 * shared queue, and the first command starts a PlayerThread given this player. playSound loads and
 * starts one MediaPlayer per command, keeping only the latest one in mediaPlayer. The queue object
 * is the lock for both the queue and the state. The prepared and completion listeners set here are
 * attached to each MediaPlayer created afterwards.
 */
package com.quarorix.uapp.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Map;

public class AsyncSoundPlayer {
  private PowerManager.WakeLock wakeLock;
  private int sdkVersion = Build.VERSION.SDK_INT;
  String tag;
  PlayerThread playerThread;
  MediaPlayer mediaPlayer;
  LinkedList queue = new LinkedList();

  // 1 = playing, 2 = stopped
  private int state = 2;
  private OnPreparedListener preparedListener;
  private OnCompletionListener completionListener;

  public AsyncSoundPlayer(String logtag) {
    if (logtag != null) {
      tag = logtag;
    } else {
      tag = "QuarorixAsyncPlayer";
    }
  }

  void playSound(SoundCommand command) {
    MediaPlayer mplayer = null;
    try {
      mplayer = new MediaPlayer();
      mplayer.setAudioStreamType(command.streamType);

      if (preparedListener != null) {
        mplayer.setOnPreparedListener(preparedListener);
      }
      if (completionListener != null) {
        mplayer.setOnCompletionListener(completionListener);
      }
      try {
        // the overload taking request headers is invoked reflectively
        if (command.headers != null && sdkVersion > Build.VERSION_CODES.ECLAIR_MR1) {
          Method m = mplayer.getClass().getMethod("setDataSource",
                  new Class[]{Context.class, Uri.class, Map.class});
          m.invoke(mplayer, command.context, command.uri, command.headers);
        } else {
          mplayer.setDataSource(command.context, command.uri);
        }
      } catch (Exception e) {
        // A failed data source is only logged; prepare then throws, and the outer catch releases
        // the new player.
        Log.w(tag, "error setDataSource " + command.uri, e);
      }

      mplayer.setLooping(command.looping);
      // prepare blocks until the media is ready, so the thread calling playSound waits here.
      mplayer.prepare();
      mplayer.start();

      // The previous player is released only after the new one has started, so a failed load
      // leaves it untouched.
      if (mediaPlayer != null) {
        mediaPlayer.release();
      }
      mediaPlayer = mplayer;
      // Example: a request made at uptime 5000 ms that starts at 6200 ms has a delay of 1200 and
      // is logged.
      long delay = SystemClock.uptimeMillis() - command.requestTime;
      if (delay > 1000) {
        Log.w(tag, "Notification sound delayed by " + delay + "msecs");
      }
    } catch (Exception e) {
      Log.w(tag, "error loading sound for " + command.uri, e);
      // mplayer equals mediaPlayer only when the failure came after the hand-over, and in that
      // case it is kept.
      if (mplayer != null && mplayer != mediaPlayer) {
        mplayer.release();
      }
    }
  }

  public void play(Context context, Uri uri, boolean looping, int streamType, Map headers) {
    SoundCommand command = new SoundCommand();
    command.requestTime = SystemClock.uptimeMillis();
    command.command = 1; // play

    command.context = context;
    command.uri = uri;
    command.looping = looping;
    command.streamType = streamType;
    command.headers = headers;

    synchronized (queue) {
      enqueue(command);
      state = 1;
    }
  }

  public void stop() {
    synchronized (queue) {
      // While the player is already stopped, further stop calls queue nothing.
      if (state != 2) {
        SoundCommand command = new SoundCommand();
        command.requestTime = SystemClock.uptimeMillis();
        command.command = 2; // stop
        enqueue(command);
        state = 2;
      }
    }
  }

  private void enqueue(SoundCommand command) {
    queue.add(command);
    // The thread is started only while playerThread is null. The wake lock is acquired only if one
    // has been set.
    if (playerThread == null) {
      acquireWakeLock();
      playerThread = new PlayerThread(this);
      playerThread.start();
    }
  }

  private void acquireWakeLock() {
    if (wakeLock != null) {
      wakeLock.acquire();
    }
  }

  void releaseWakeLock() {
    if (wakeLock != null) {
      wakeLock.release();
    }
  }

  public void setPreparedListener(OnPreparedListener listener) {
    preparedListener = listener;
  }

  public void setCompletionListener(OnCompletionListener listener) {
    completionListener = listener;
  }

  public OnPreparedListener getPreparedListener() {
    return preparedListener;
  }
}
