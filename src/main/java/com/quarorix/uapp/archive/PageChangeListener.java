package com.quarorix.uapp.archive;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final PostPagerFragment owner;

    PageChangeListener(PostPagerFragment view) {
        owner = view;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        super.onPageScrollStateChanged(i);
        // Load more posts once the pager settles four pages before the end
        if (i == ViewPager.SCROLL_STATE_IDLE && owner.pagerAdapter.getCount() - 4 == owner.viewPager.getCurrentItem()) {
            owner.loadPosts(false, true);
        }
    }

    @Override
    public void onPageScrolled(int i, float f, int j) {

    }

    @Override
    public void onPageSelected(int i) {
        super.onPageSelected(i);
        int oldPage = owner.currentPage;
        // currentPage is updated before selectPage runs. Leaving page 0 for page 1 turns dragging
        // on; returning to page 0 turns it off.
        owner.currentPage = i;
        owner.selectPage(i, false);
        if (oldPage == 0 && i == 1) {
            owner.setDragging(true);
        } else if (oldPage != 0 && i == 0) {
            owner.setDragging(false);
        }
    }
}
