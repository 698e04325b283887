/*
 * A RelativeLayout that inflates the loadingview layout as a wrap-content child and keeps that
 * child's visibility in step with its own. The setVisibility override updates the child directly,
 * and a LayoutVisibilitySyncListener registered while attached repeats the check before each draw.
 */
package com.quarorix.uapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarorix.uapp902514.R;

public class LoadingRelativeLayout extends RelativeLayout {
    View loadingView;
    private final LayoutVisibilitySyncListener syncListener = new LayoutVisibilitySyncListener(this);

    public LoadingRelativeLayout(Context context) {
        super(context);
        initView(context);
    }

    public LoadingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The layout is inflated with no parent, so the root's own layout parameters are dropped and
     * addView supplies WRAP_CONTENT for both sides.
     */
    private void initView(Context context) {
        loadingView = LayoutInflater.from(context).inflate(
                R.layout.loadingview, null);
        addView(loadingView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Syncs again before every draw, catching visibility changes that bypass the override
        // below; only while attached, so the window does not keep a removed layout.
        getViewTreeObserver().addOnPreDrawListener(syncListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(syncListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        // super runs only on a real change, but the child is updated on every call.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }

        // A GONE layout hides the child as INVISIBLE, the same as the pre-draw listener does.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            loadingView.setVisibility(View.INVISIBLE);
        } else if (visibility == View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
