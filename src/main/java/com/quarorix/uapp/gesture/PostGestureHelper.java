/*
 * Wraps a GestureDetector that is fed every touch through onTouchEvent. The detector calls back
 * onLongPress, which sets a flag and opens the fragment's share menu, and the release that ends
 * that same gesture is reported as true.
 */
package com.quarorix.uapp.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.quarorix.uapp.archive.PostFragment;

/** Watches the touches on a post's images: a long press opens the post's menu. */
public class PostGestureHelper extends GestureDetector.SimpleOnGestureListener {
	private final PostFragment fragment;
	private final GestureDetector detector;
	private boolean longPressed;

	public PostGestureHelper(PostFragment fragment) {
		this.fragment = fragment;
		detector = new GestureDetector(fragment.getActivity(), this);
	}

	/** Feeds one touch event; true for the release that ends a long press. */
	public boolean onTouchEvent(MotionEvent event) {
		// The flag is cleared on each new press, so a long press only marks the gesture it
		// happened in.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			longPressed = false;
		}
		detector.onTouchEvent(event);
		// Example: down, hold until onLongPress, then up returns true, so the caller can tell that
		// release from a plain tap; every other event returns false.
		return longPressed && event.getActionMasked() == MotionEvent.ACTION_UP;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		longPressed = true;
		fragment.showShareMenu();
	}
}
