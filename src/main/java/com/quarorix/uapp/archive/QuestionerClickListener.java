/*
 * Opens the asker's blog address through AppUtils.openUrl. The address is built from the host name
 * given at construction.
 */
package com.quarorix.uapp.archive;

import android.view.View;

import com.quarorix.uapp.listener.BaseClickListener;
import com.quarorix.uapp.util.AppUtils;

/** A tap on the asker opens the asker's blog. */
class QuestionerClickListener extends BaseClickListener {
    final PostFragment fragment;
    final String hostName;

    QuestionerClickListener(PostFragment fragment, String hostName) {
        this.fragment = fragment;
        this.hostName = hostName;
    }

    @Override
    protected void onViewClick(View view) {
        AppUtils.openUrl(fragment.getActivity(), "http://" + hostName + ".quarorix.com");
    }
}
