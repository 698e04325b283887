/*
 * Click handler that moves PostPagerFragment's pager back to its first page, index 0.
 */
package com.quarorix.uapp.archive;

import android.view.View;

class ScrollToFirstClickListener implements View.OnClickListener {
    final PostPagerFragment owner;

    ScrollToFirstClickListener(PostPagerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.viewPager.setCurrentItem(0);
    }
}
