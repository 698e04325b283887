/*
 * Menu action bound to a post fragment and its popup; a tap closes the popup, then passes the
 * fragment's activity and blogPageUrl to AppUtils.openUrl.
 */
package com.quarorix.uapp.archive;

import android.view.View;

import com.quarorix.uapp.listener.BaseClickListener;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp.widget.MenuPopupWindow;

/** Menu item: opens the post's page with the app that takes its link (Quarorix's own, if any). */
class OpenQuarorixAction extends BaseClickListener {
    final PostFragment fragment;
    final MenuPopupWindow menu;

    OpenQuarorixAction(PostFragment fragment, MenuPopupWindow menu) {
        this.fragment = fragment;
        this.menu = menu;
    }

    @Override
    protected void onViewClick(View view) {
        menu.dismiss();
        AppUtils.openUrl(fragment.getActivity(), fragment.blogPageUrl);
    }
}
