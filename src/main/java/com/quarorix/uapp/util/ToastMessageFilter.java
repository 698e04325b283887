/*
 * Static singleton mapping each toast text to the elapsedRealtime of its last add. contains is
 * true only within 2000 ms after that add; e.g. for a text added at 10,000 ms it is true at 11,999
 * and false at 12,000. Both methods lock the instance, so all threads share one consistent map.
 */
package com.quarorix.uapp.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers each shown toast text for a short time, so the same text sent again meanwhile is not
 * shown twice.
 */
public class ToastMessageFilter {
	private static final long KEEP_MILLIS = 2000;
	private static final ToastMessageFilter instance = new ToastMessageFilter();
	private final Map<String, Long> shownTimes = new HashMap<String, Long>();

	public static ToastMessageFilter getInstance() {
		return instance;
	}

	public synchronized boolean contains(String msg) {
		Long shownTime = shownTimes.get(msg);
		return shownTime != null && SystemClock.elapsedRealtime() - shownTime < KEEP_MILLIS;
	}

	public synchronized void add(String msg) {
		shownTimes.put(msg, SystemClock.elapsedRealtime());
	}
}
