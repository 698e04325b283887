/*
 * Gives touch feedback for a MenuPopupWindow button, where v is that same button. The colors
 * switch to the hover pair after a press held over 150 ms, and back to white and black when the
 * finger leaves or the gesture ends.
 */
package com.quarorix.uapp.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.quarorix.uapp902514.R;

class MenuButtonTouchListener implements View.OnTouchListener {
    final Button button;
    final MenuPopupWindow popup;
    private Rect hitRect;

    MenuButtonTouchListener(MenuPopupWindow popup, Button button) {
        this.popup = popup;
        this.button = button;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hitRect = new Rect(button.getLeft(), button.getTop(),
                    button.getRight(), button.getBottom());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE
                && hitRect != null) {
            // The event y is shifted by the button's top to compare it with hitRect, which holds
            // parent coordinates. Leaving the rect clears hitRect, so later moves change nothing
            // until the next down.
            if (!hitRect.contains((int) event.getX(),
                    (int) event.getY() + button.getTop())) {
                v.setBackgroundResource(R.color.white);
                ((Button) v).setTextColor(popup.context.getResources()
                        .getColor(R.color.black));
                hitRect = null;
            } else if (event.getEventTime() - event.getDownTime() > 150L) {
                v.setBackgroundResource(R.color.popup_hover);
                ((Button) v).setTextColor(popup.context.getResources()
                        .getColor(R.color.popup_text_hover));
            }
        } else {
            v.setBackgroundResource(R.color.white);
            ((Button) v).setTextColor(popup.context.getResources().getColor(
                    R.color.black));
        }

        // Returning false lets the button still handle the touch and fire its click listener.
        return false;
    }
}
