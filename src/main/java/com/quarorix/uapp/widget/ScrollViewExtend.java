/*
 * A ScrollView that never scrolls by itself to reveal a focused child. It stops intercepting a
 * gesture once its summed horizontal movement since the last down exceeds its summed vertical
 * movement, leaving such moves to its children.
 */
package com.quarorix.uapp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {
    private float lastX;
    private float lastY;
    private float horizontalDistance;
    private float verticalDistance;

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 disables the automatic scroll toward a child rectangle.
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                horizontalDistance = 0;
                verticalDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float curY = event.getY();

                float xDistance = Math.abs(curX - lastX);
                float yDistance = Math.abs(curY - lastY);

                horizontalDistance += xDistance;
                verticalDistance += yDistance;

                lastX = curX;
                lastY = curY;
                // Example: moves of 10 by 3 and then 4 by 5 sum to 14 horizontal and 8 vertical,
                // so interception is declined.
                if (horizontalDistance > verticalDistance) {
                    return false;
                }
                break;

            default:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
