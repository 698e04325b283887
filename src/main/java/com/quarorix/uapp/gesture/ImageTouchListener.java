/*
 * Dims the touched view to alpha 0.7 on press and restores full opacity on release or cancel. A
 * release whose point lies inside the view's bounds calls onTap, and returning false leaves every
 * event to the view's other handlers.
 */
package com.quarorix.uapp.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch feedback for a tappable image: it dims while pressed, and a release inside it is a tap
 * (onTap). The view's own click handling goes on as usual.
 */
public class ImageTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			view.setAlpha(0.7f);
			break;
		case MotionEvent.ACTION_UP:
			view.setAlpha(1f);
			// Event coordinates are relative to the view, so 0 ≤ x < width and 0 ≤ y < height
			// means the finger lifted over it; a release dragged outside restores alpha without a
			// tap.
			if (event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth() && event.getY() < view.getHeight()) {
				onTap(view);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setAlpha(1f);
			break;
		}
		return false;
	}

	protected void onTap(View view) {
	}
}
