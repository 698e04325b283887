/*
 * One menu entry: a label and a click listener, plus a contentView that, when set, is shown in
 * place of a button.
 */
package com.quarorix.uapp.widget;

import android.view.View;

class MenuItem {
    View contentView;
    String label;
    View.OnClickListener clickListener;

    MenuItem(String label, View.OnClickListener clickListener) {
        this.label = label;
        this.clickListener = clickListener;
    }
}
