/*
 * An ImageView whose background is an AnimationDrawable, captured at construction. Hiding the view
 * stops the animation, and showing it posts a LoadingAnimationStarter so the animation starts from
 * the message queue.
 */
package com.quarorix.uapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LoadingView extends ImageView {
    AnimationDrawable animation;

    public LoadingView(Context context) {
        super(context);
        // The cast throws ClassCastException if the background is another kind of drawable.
        animation = (AnimationDrawable) getBackground();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animation = (AnimationDrawable) getBackground();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setVisibility(int visibility) {
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            if (animation.isRunning())
                animation.stop();
        } else if (visibility == View.VISIBLE) {
            post(new LoadingAnimationStarter(this));
        }

        // The animation is handled even when the visibility is unchanged, while super runs only on
        // a change.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }
}
