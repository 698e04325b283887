/*
 * Click listener bound to a SlidingFragmentActivity; each click calls its toggle, which closes the
 * sliding menu when it is open and opens it when it is closed.
 */
package com.quarorix.uapp.listener;

import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/** The title bar's menu button: opens or closes the sliding menu. */
public class MenuToggleListener extends BaseClickListener {
	private final SlidingFragmentActivity activity;

	public MenuToggleListener(SlidingFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onViewClick(View view) {
		activity.toggle();
	}
}
