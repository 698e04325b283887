/*
 * Worker thread named after the player's tag. Each loop takes the oldest command from
 * AsyncSoundPlayer's queue under the queue lock. Command code 1 goes to playSound; any other code
 * releases the current media player and clears it.
 */
package com.quarorix.uapp.widget;

/**
 * Runs AsyncSoundPlayer's queued commands in order, and ends when the queue is empty.
 */
class PlayerThread extends Thread {
  final AsyncSoundPlayer player;

  PlayerThread(AsyncSoundPlayer player) {
    super("AsyncSoundPlayer-" + player.tag);
    this.player = player;
  }

  @Override
  public void run() {
    while (true) {
      SoundCommand command;
      synchronized (player.queue) {
        command = (SoundCommand) player.queue.removeFirst();
      }

      // The command runs outside the lock, so threads adding to the queue are not blocked while a
      // sound plays or is released.
      if (command.command == 1) {
        player.playSound(command);
      } else if (player.mediaPlayer != null) {
        player.mediaPlayer.release();
        player.mediaPlayer = null;
      }

      // Checked under the queue lock, so a command enqueued now either is seen here or starts
      // a new thread.
      synchronized (player.queue) {
        if (player.queue.isEmpty()) {
          // Clearing playerThread lets the player know that no worker is running any more; the
          // wake lock is released only on this exit path.
          player.playerThread = null;
          player.releaseWakeLock();
          return;
        }
      }
    }
  }
}
