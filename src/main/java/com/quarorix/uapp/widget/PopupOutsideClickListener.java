/*
 * A click listener that routes a click to the popup's animated dismiss instead of closing it at
 * once.
 */
package com.quarorix.uapp.widget;

import android.view.View;

class PopupOutsideClickListener implements View.OnClickListener {
    final MenuPopupWindow popup;

    PopupOutsideClickListener(MenuPopupWindow popup) {
        this.popup = popup;
    }

    public void onClick(View view) {
        popup.dismiss();
    }
}
