/*
 * Shows the "msg" extra of a broadcast as a short custom toast centered on screen. A message that
 * ToastMessageFilter already contains is dropped, and a new one is added to the filter before it
 * is shown.
 */
package com.quarorix.uapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarorix.uapp.util.ToastMessageFilter;
import com.quarorix.uapp902514.R;

public class ToastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		boolean ok = intent.getBooleanExtra("ok", false);
		ToastMessageFilter instance = ToastMessageFilter.getInstance();
		if (!TextUtils.isEmpty(msg) && !instance.contains(msg)) {
			instance.add(msg);

			View layout = LayoutInflater.from(context).inflate(
					R.layout.custom_toast, null);
			ImageView icon = (ImageView) layout.findViewById(R.id.toast_image);
			// The icon depends on whether "ok" is present at all: true shows the ok image, false
			// the error image, and a missing extra hides the icon.
			if (intent.hasExtra("ok")) {
				icon
						.setImageResource(ok ? R.drawable.toast_tip_ok
								: R.drawable.toast_tip_error);
			} else {
				icon.setVisibility(View.GONE);
			}

			TextView text = (TextView) layout.findViewById(R.id.toast_text);
			text.setText(msg);
			text.setGravity(Gravity.CENTER);

			Toast toast = new Toast(context);
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
