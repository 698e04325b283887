/*
 * Static wrapper over one single-thread executor whose worker is shared by the whole app,
 * including ImageLoader's loads, so a slow task delays every task queued after it.
 */
package com.quarorix.uapp.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one task at a time in the order given, so cache writes of
 * successive pages do not interleave.
 */
public class BackgroundExecutor {
	private static final Executor executor = Executors.newSingleThreadExecutor();

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
