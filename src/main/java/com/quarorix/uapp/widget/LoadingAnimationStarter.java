/*
 * A Runnable that LoadingView posts to start its background frame animation; it does nothing if
 * the animation is already running.
 */
package com.quarorix.uapp.widget;

class LoadingAnimationStarter implements Runnable {
    final LoadingView view;

    LoadingAnimationStarter(LoadingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!view.animation.isRunning())
            view.animation.start();
    }
}
