/*
 * Listener on the viewer's background fade-out; only the end of the animation is handled.
 */
package com.quarorix.uapp.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.quarorix.uapp.UAppApplication;
import com.quarorix.uapp902514.R;

/**
 * After the background faded out on back: the post's photo shows again and the viewer fades away.
 */
class FadeAnimationListener implements Animation.AnimationListener {
	final PhotoViewActivity activity;

	FadeAnimationListener(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.blackMask.setVisibility(View.INVISIBLE);
		ImageView targetImage = UAppApplication.getInstance().getTransitionImageView();
		// The post image was hidden while the viewer showed it; the value is null when no image
		// was handed over.
		if (targetImage != null) {
			targetImage.setVisibility(View.VISIBLE);
		}
		activity.finish();
		// Called right after finish so the closing uses hold and fade_out instead of the default
		// transition.
		activity.overridePendingTransition(R.anim.hold, R.anim.fade_out);
	}
}
