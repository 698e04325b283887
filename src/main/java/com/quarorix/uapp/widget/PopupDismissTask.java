/*
 * A Runnable that closes the popup immediately through superDismiss, skipping the animated dismiss
 * override.
 */
package com.quarorix.uapp.widget;

class PopupDismissTask implements Runnable {
    final PopupHideAnimationListener listener;

    PopupDismissTask(PopupHideAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.popup.superDismiss();
    }
}
