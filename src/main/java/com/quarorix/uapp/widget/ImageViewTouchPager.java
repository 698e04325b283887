/*
 * A ViewPager with one extra field: the fragment of the page on screen. It is set from outside
 * through setCurrentView and is null until then; the pager itself never updates it when the page
 * changes.
 */
package com.quarorix.uapp.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager. It remembers the page whose photo is on screen.
 */
public class ImageViewTouchPager extends ViewPager {
    private Fragment currentView;

    public ImageViewTouchPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Fragment getCurrentView() {
        return currentView;
    }

    public void setCurrentView(Fragment view) {
        currentView = view;
    }
}
