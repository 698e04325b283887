/*
 * Declares the callbacks through which a page reports display, fade-in, closing and load progress
 * to the viewer holding it.
 */
package com.quarorix.uapp.widget.photoview;

/**
 * What a photo page tells the photo viewer that holds it.
 */
public interface PhotoPageListener {
    /** The first image of the initial page is on screen. */
    void onImageDisplayed();

    /** Fades in the dark background behind the photos. */
    void showFadeIn();

    void onClose();

    /** Percent loaded of the current page's image; may come from any thread. */
    void onProgress(int progress);
}
