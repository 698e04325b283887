/*
 * Starts ArchiveActivity with the tapped tag in the tagName extra. The tag is fixed when the
 * listener is created for its view.
 */
package com.quarorix.uapp.archive;

import android.content.Intent;
import android.view.View;

import com.quarorix.uapp.activity.ArchiveActivity;
import com.quarorix.uapp.listener.BaseClickListener;

/** A tap on a tag opens that tag's list. */
class TagClickListener extends BaseClickListener {
    final PostFragment fragment;
    final String tag;

    TagClickListener(PostFragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    protected void onViewClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), ArchiveActivity.class);
        // TagListFragment uses the same extra key, so both paths open a tag list the same way.
        intent.putExtra("tagName", tag);
        fragment.startActivity(intent);
    }
}
