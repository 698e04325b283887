/*
 * Opens the share menu for whichever PostFragment the pager is showing when the view is clicked.
 */
package com.quarorix.uapp.archive;

import android.view.View;

import com.quarorix.uapp.listener.BaseClickListener;

class CurrentPageClickListener extends BaseClickListener {
    final PostPagerFragment owner;

    CurrentPageClickListener(PostPagerFragment fragment) {
        owner = fragment;
    }

    @Override
    protected void onViewClick(View view) {
        int currentPage = owner.viewPager.getCurrentItem();
        PostFragment currentFragment = (PostFragment) owner.pagerAdapter.instantiateItem(owner.viewPager, currentPage);
        // Nothing happens if the adapter yields no fragment for that index.
        if (currentFragment != null) {
            currentFragment.showShareMenu();
        }
    }
}
