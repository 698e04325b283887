/*
 * Maps PostPagerFragment's pull gestures to loadPosts: pulling from the start reloads from the
 * first post, and pulling from the end asks for the next page.
 */
package com.quarorix.uapp.archive;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
    final PostPagerFragment owner;

    PullRefreshListener(PostPagerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        owner.loadPosts(true, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        owner.loadPosts(false, false);
    }
}
