/*
 * Holds one request as plain package-visible fields, with no methods, defaults or checks of its
 * own.
 */
package com.quarorix.uapp.widget;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * One queued command of AsyncSoundPlayer: 1 = play, 2 = stop.
 */
class SoundCommand {
  int command;
  Context context;
  Uri uri;
  boolean looping;
  int streamType;
  Map headers;
  long requestTime;
}
