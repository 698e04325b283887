/*
 * Back button for PostPagerFragment that treats a click as a back press on its host activity.
 */
package com.quarorix.uapp.archive;

import android.view.View;

import com.quarorix.uapp.listener.BaseClickListener;

class BackClickListener extends BaseClickListener {
    final PostPagerFragment owner;

    BackClickListener(PostPagerFragment fragment) {
        owner = fragment;
    }

    @Override
    protected void onViewClick(View view) {
        owner.getActivity().onBackPressed();
    }
}
