/*
 * Watches PostPagerFragment's pager. It loads more posts when paging settles near the end, records
 * the selected page, and switches dragging on or off around the first page.
 */
package com.quarorix.uapp.archive;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final PostPagerFragment owner;

    PageChangeListener(PostPagerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        // Load more posts once the pager settles four pages before the end
        if (state == ViewPager.SCROLL_STATE_IDLE && owner.pagerAdapter.getCount() - 4 == owner.viewPager.getCurrentItem()) {
            // For example, with 12 pages, settling on index 8 starts the load.
            owner.loadPosts(false, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        int oldPage = owner.currentPage;
        owner.currentPage = position;
        owner.selectPage(position, false);
        // Dragging turns on only for a move from page 0 to 1 and off for any return to page 0 from
        // elsewhere; other moves leave it as is.
        if (oldPage == 0 && position == 1) {
            owner.setDragging(true);
        } else if (oldPage != 0 && position == 0) {
            owner.setDragging(false);
        }
    }
}
