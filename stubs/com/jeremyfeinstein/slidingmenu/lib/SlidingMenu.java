/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry
 * serves. It holds the members this project calls. A FrameLayout holding the behind (menu) view
 * at behindWidth and the content view above it: showMenu moves the content aside by behindWidth
 * and shows the menu, showContent puts the content back and hides the menu. Touch: a drag to the
 * right that starts within the margin threshold opens the menu; a tap on the moved-aside content
 * closes it. No slide animation and no fade.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;

    private View content;
    private View behind;
    private int behindWidth;
    private int touchMode = TOUCHMODE_MARGIN;
    private int marginThreshold;
    private boolean menuShowing;
    private float downX;
    private boolean closeOnUp;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View view) {
        content = view;
        addView(view);
        update();
    }

    public void setMenu(View view) {
        behind = view;
        addView(view, 0);
        update();
    }

    // The stand-in switches without sliding, so there is no fade to draw.
    public void setFadeDegree(float degree) {
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        update();
    }

    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    public void setTouchmodeMarginThreshold(int threshold) {
        marginThreshold = threshold;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = true;
        update();
    }

    public void showContent() {
        menuShowing = false;
        update();
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void update() {
        if (behind != null) {
            behind.getLayoutParams().width = behindWidth;
            behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
            behind.requestLayout();
        }
        if (content != null) {
            content.setTranslationX(menuShowing ? behindWidth : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return watch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        watch(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && closeOnUp) {
            showContent();
        }
        return true;
    }

    // True once the gesture is the menu's: a press on the moved-aside content, or a drag to the
    // right from within the margin (which opens the menu).
    private boolean watch(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            closeOnUp = menuShowing && downX >= behindWidth;
            return closeOnUp;
        }
        // Only TOUCHMODE_MARGIN opens the menu by dragging here, and the drag must also run past
        // marginThreshold; in the library, TOUCHMODE_FULLSCREEN lets a drag from anywhere on the
        // content open it.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && !menuShowing && touchMode == TOUCHMODE_MARGIN
                && downX <= marginThreshold && ev.getX() - downX > marginThreshold) {
            showMenu();
            return true;
        }
        return false;
    }
}
