/*
 * Listens to a list's scroll state and toggles the application's shared image loader from it.
 */
package com.quarorix.uapp.archive;

import android.widget.AbsListView;

import com.quarorix.uapp.UAppApplication;

/**
 * Pauses thumbnail loading while the list flings and resumes it once the fling ends.
 */
class ScrollListener implements AbsListView.OnScrollListener {

    /**
     * The fragment argument is not kept.
     */
    ScrollListener(ArchiveFragment fragment) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            UAppApplication.getInstance().getImageLoader().pause();
        } else {
            UAppApplication.getInstance().getImageLoader().resume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
