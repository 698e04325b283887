/*
 * Waits for the menu's hide animation to end, then posts a PopupDismissTask on the content view.
 * The real dismissal therefore runs after this callback returns rather than inside it.
 */
package com.quarorix.uapp.widget;

import android.view.View;
import android.view.animation.Animation;

class PopupHideAnimationListener implements Animation.AnimationListener {
    final View contentView;
    final MenuPopupWindow popup;

    PopupHideAnimationListener(MenuPopupWindow popup, View contentView) {
        this.popup = popup;
        this.contentView = contentView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        contentView.post(new PopupDismissTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
