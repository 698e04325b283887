/*
 * Menu action bound to a post fragment and its popup menu.
 */
package com.quarorix.uapp.archive;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.quarorix.uapp.listener.BaseClickListener;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp.widget.MenuPopupWindow;

/** Menu item: puts the post's link on the clipboard. */
class CopyLinkAction extends BaseClickListener {
    final PostFragment fragment;
    final MenuPopupWindow menu;

    CopyLinkAction(PostFragment fragment, MenuPopupWindow menu) {
        this.fragment = fragment;
        this.menu = menu;
    }

    @Override
    protected void onViewClick(View view) {
        menu.dismiss();
        Context context = fragment.getActivity();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries the fragment's blogPageUrl as plain text with the label link, and a
        // short confirmation toast follows.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", fragment.blogPageUrl));
        AppUtils.showToast(context, "链接已复制", true);
    }
}
