/*
 * Lets ImageTouchListener handle every touch first, then passes the event to the shared
 * PostGestureHelper. When the helper consumes it, the view's pressed state is cleared and the
 * event is reported as handled.
 */
package com.quarorix.uapp.archive;

import android.view.MotionEvent;
import android.view.View;

import com.quarorix.uapp.gesture.ImageTouchListener;
import com.quarorix.uapp.gesture.PostGestureHelper;

/** Touches on a post's images; after a long press (the post's menu) the release is no click. */
class PostTouchListener extends ImageTouchListener {
    final PostGestureHelper gestureHelper;

    /**
     * The fragment argument is not kept.
     */
    PostTouchListener(PostFragment fragment, PostGestureHelper gestureHelper) {
        this.gestureHelper = gestureHelper;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The base class sees every event, including those the helper then consumes.
        super.onTouch(view, event);
        if (gestureHelper.onTouchEvent(event)) {
            view.setPressed(false);
            return true;
        }
        return false;
    }
}
