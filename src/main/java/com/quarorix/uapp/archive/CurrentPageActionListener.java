/*
 * Click handler that opens the share menu of the post currently shown in PostPagerFragment's
 * pager.
 */
package com.quarorix.uapp.archive;

import android.view.View;

import com.quarorix.uapp.listener.BaseClickListener;

class CurrentPageActionListener extends BaseClickListener {
    final PostPagerFragment owner;

    CurrentPageActionListener(PostPagerFragment fragment) {
        owner = fragment;
    }

    @Override
    protected void onViewClick(View view) {
        int currentPage = owner.viewPager.getCurrentItem();
        // The page's fragment comes from the adapter, since the pager only reports the current
        // index.
        PostFragment currentFragment = (PostFragment) owner.pagerAdapter.instantiateItem(owner.viewPager, currentPage);
        if (currentFragment != null) {
            currentFragment.showShareMenu();
        }
    }
}
