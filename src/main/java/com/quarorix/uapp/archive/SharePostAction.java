/*
 * Closes the post's popup menu and starts a system chooser for a plain-text ACTION_SEND that
 * carries the fragment's blogPageUrl.
 */
package com.quarorix.uapp.archive;

import android.content.Intent;
import android.view.View;

import com.quarorix.uapp.listener.BaseClickListener;
import com.quarorix.uapp.widget.MenuPopupWindow;

/** Menu item: shares the post's link through an app the reader picks. */
class SharePostAction extends BaseClickListener {
    final PostFragment fragment;
    final MenuPopupWindow menu;

    SharePostAction(PostFragment fragment, MenuPopupWindow menu) {
        this.fragment = fragment;
        this.menu = menu;
    }

    @Override
    protected void onViewClick(View view) {
        // Dismissed first, so the menu is not left open behind the chooser.
        menu.dismiss();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, fragment.blogPageUrl);
        // createChooser makes the system show the app list every time, instead of using a default
        // app.
        fragment.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
