/*
 * A pre-draw listener that copies a LoadingRelativeLayout's visibility onto its loadingView,
 * turning both INVISIBLE and GONE into INVISIBLE. It returns true so the pending draw goes ahead.
 */
package com.quarorix.uapp.widget;

import android.view.View;
import android.view.ViewTreeObserver;

class LayoutVisibilitySyncListener implements ViewTreeObserver.OnPreDrawListener {
    final LoadingRelativeLayout layout;

    LayoutVisibilitySyncListener(LoadingRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onPreDraw() {
        if (layout.getVisibility() == View.VISIBLE) {
            layout.loadingView.setVisibility(View.VISIBLE);
        } else {
            layout.loadingView.setVisibility(View.INVISIBLE);
        }
        return true;
    }
}
