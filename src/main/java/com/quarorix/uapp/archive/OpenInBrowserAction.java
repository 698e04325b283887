/*
 * Menu action bound to a post fragment and its popup menu.
 */
package com.quarorix.uapp.archive;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quarorix.uapp.listener.BaseClickListener;
import com.quarorix.uapp.widget.MenuPopupWindow;

/** Menu item: opens the post's page in a browser. */
class OpenInBrowserAction extends BaseClickListener {
    final PostFragment fragment;
    final MenuPopupWindow menu;

    OpenInBrowserAction(PostFragment fragment, MenuPopupWindow menu) {
        this.fragment = fragment;
        this.menu = menu;
    }

    @Override
    protected void onViewClick(View view) {
        menu.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.blogPageUrl));
        // The selector limits the choice to apps in the browser category, so an app that claims
        // the post's link cannot take the intent instead.
        intent.setSelector(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_BROWSER));
        fragment.startActivity(intent);
    }
}
