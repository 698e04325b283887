/*
 * Provides one shared loader. load queues a task on BackgroundExecutor that checks the memory
 * cache; on a miss it downloads the bytes, decodes and scales them, optionally caches the bitmap,
 * and then posts the result through a Handler on the main looper. The cache key joins the URL with
 * the requested dip size, so the same URL at two sizes makes two entries. getCached drops entries
 * whose bitmap was recycled. buildUrl only composes thumbnail addresses for the image server and
 * loads nothing.
 */
package com.quarorix.uapp.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The photo viewer's image loader: downloads over HTTP on a background thread with progress,
 * decodes to the asked size in dip (0 = original) and keeps the results in a memory cache keyed by
 * URL and size. Results arrive on the main thread, progress on the loading thread.
 */
public class ImageLoader {

	/** Tallest image (px) a post shows uncut; taller ones are asked for cropped. */
	public static final int MAX_HEIGHT = 2048;
	/** Largest bitmap side (px) drawn in one piece; images taller on screen are shown tiled. */
	public static int maxTextureSize = 2048;

	public interface Callback {
		/** image is null when the download or the decoding failed. */
		void onLoaded(Bitmap image);
	}

	public interface ProgressListener {
		void onProgress(int percent);
	}

	private static ImageLoader instance;

	/**
	 * The cache holds up to an eighth of the maximum heap, and each bitmap counts row bytes times
	 * height; e.g. a 1000x1000 ARGB_8888 bitmap counts 4000 x 1000 = 4,000,000 bytes.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int)(Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private static String cacheKey(String url, int widthDip, int heightDip, boolean tiled) {
		// A tiled image is kept at its original size, whatever size is asked.
		if (tiled) {
			// Example: a url asked at 320x0 with tiled true gives the key url_0_0, the same key as
			// an original-size load.
			widthDip = heightDip = 0;
		}
		return url + "_" + widthDip + "_" + heightDip;
	}

	public boolean isCached(String url, int widthDip, int heightDip, boolean tiled) {
		return getCached(url, widthDip, heightDip, tiled) != null;
	}

	public Bitmap getCached(String url, int widthDip, int heightDip, boolean tiled) {
		String key = cacheKey(url, widthDip, heightDip, tiled);
		Bitmap bitmap = cache.get(key);
		// A page may have recycled it; then it no longer counts.
		if (bitmap != null && bitmap.isRecycled()) {
			// Removing the entry stops a recycled bitmap from being handed out again on later
			// calls.
			cache.remove(key);
			return null;
		}
		return bitmap;
	}

	/** Loads url at widthDip x heightDip (0 = original); cacheInMemory keeps the result. */
	public void load(final String url, final Callback callback, final int widthDip, final int heightDip, final boolean cacheInMemory, final ProgressListener progressListener) {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Loads always use the non-tiled key, so only an exact size match counts as a hit
				// here.
				Bitmap image = getCached(url, widthDip, heightDip, false);
				if (image == null) {
					try {
						// An IOException from the download leaves image null, as does data that
						// does not decode. Nothing is cached for null, so the next load of the
						// same key tries again.
						image = decode(download(url, progressListener), widthDip, heightDip);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (image != null && cacheInMemory) {
						cache.put(cacheKey(url, widthDip, heightDip, false), image);
					}
				}
				final Bitmap result = image;
				// The callback always runs on the main thread, even when image is null.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoaded(result);
					}
				});
			}
		});
	}

	private static byte[] download(String url, ProgressListener progressListener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			// getContentLength is -1 when the server sends no length, and progress is then
			// skipped. done is a long, so done * 100 cannot overflow on large files; e.g. 4096 of
			// 8192 bytes gives 50.
			int length = connection.getContentLength();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (progressListener != null && length > 0) {
					progressListener.onProgress((int)(done * 100 / length));
				}
			}
			in.close();
			return out.toByteArray();
		} finally {
			// disconnect runs even when reading fails. The whole body is held in memory before
			// decoding starts.
			connection.disconnect();
		}
	}

	/** Scales to fit widthDip x heightDip (a 0 side is free; both 0 keeps the original). */
	private static Bitmap decode(byte[] data, int widthDip, int heightDip) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null || (widthDip == 0 && heightDip == 0)) {
			return bitmap;
		}
		float density = Resources.getSystem().getDisplayMetrics().density;
		// MAX_VALUE means no limit, so a side given as 0 never constrains the scale. When both
		// sides are set, the smaller scale wins and the aspect ratio is kept.
		float scale = Float.MAX_VALUE;
		if (widthDip > 0) {
			// Example: widthDip 300, density 2 and a 1200 px wide image give a scale of 0.5, so
			// 1200x800 becomes 600x400.
			scale = widthDip * density / bitmap.getWidth();
		}
		if (heightDip > 0) {
			scale = Math.min(scale, heightDip * density / bitmap.getHeight());
		}
		// Clamping to at least 1 px keeps createScaledBitmap from getting a size of 0 for very
		// thin images.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The image server's address of url scaled into maxWidth x maxHeight; webp asks for WebP,
	 * enlarge lets small images grow to the box, cropped cuts what falls outside the box.
	 */
	public String buildUrl(String url, int maxWidth, int maxHeight, boolean webp, boolean enlarge, boolean cropped) {
		// The query starts with ? unless url already has one; in that case the parameters follow
		// an &.
		StringBuilder builder = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
		// Example: maxWidth 600, maxHeight 2048 and cropped false give thumbnail=600x2048; cropped
		// true gives 600y2048.
		builder.append("imageView&thumbnail=").append(maxWidth).append(cropped ? 'y' : 'x').append(maxHeight);
		if (webp) {
			builder.append("&type=webp");
		}
		if (enlarge) {
			builder.append("&enlarge=1");
		}
		return builder.toString();
	}
}
