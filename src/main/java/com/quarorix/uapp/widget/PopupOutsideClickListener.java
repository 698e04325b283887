package com.quarorix.uapp.widget;

import android.view.View;

class PopupOutsideClickListener implements View.OnClickListener {
    final MenuPopupWindow popup;

    PopupOutsideClickListener(MenuPopupWindow parameter) {
        popup = parameter;
    }

    public void onClick(View paramView) {
        // Runs the animated dismiss rather than closing at once.
        popup.dismiss();
    }
}
