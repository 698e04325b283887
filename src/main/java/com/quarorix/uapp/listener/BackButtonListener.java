/*
 * Click listener that forwards the button's click to the held activity's onBackPressed, so the
 * button follows the activity's own back handling.
 */
package com.quarorix.uapp.listener;

import android.app.Activity;
import android.view.View;

/** The title bar's back button: goes back as the device's back key does. */
public class BackButtonListener extends BaseClickListener {
	private final Activity activity;

	public BackButtonListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onViewClick(View view) {
		activity.onBackPressed();
	}
}
