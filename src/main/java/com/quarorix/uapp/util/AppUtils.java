/*
 * Static helpers for screens: exit confirmation, title bar setup, URL and toast intents, and
 * screen width and app name lookups. Both title bar variants go through one private path that sets
 * the title text, the bar's tap listener and the two side buttons. A side button whose listener is
 * null is hidden. Toasts are not shown here; they are broadcast to ToastReceiver with the text
 * and, in one overload, the ok flag.
 */
package com.quarorix.uapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarorix.uapp.UAppApplication;
import com.quarorix.uapp.service.ToastReceiver;
import com.quarorix.uapp902514.R;

public class AppUtils {

	/** Asks whether to leave the app; yes closes every open screen. */
	public static void confirmExit(Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.exit_confirm)
				.setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The yes button leaves through the application object's exit; the no
						// button has a null listener, so it only closes the dialog.
						UAppApplication.getInstance().exit();
					}
				})
				.setNegativeButton(R.string.exit_no, null)
				.show();
	}

	/** The app is the reader of one blog, so its name is the blog's title. */
	public static String getBlogTitle() {
		return UAppApplication.getInstance().getString(R.string.app_name);
	}

	public static int getScreenWidth(Activity activity) {
		// Width in physical pixels of the current display configuration, so it changes when the
		// screen rotates.
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static void openUrl(Context context, String url) {
		// startActivity throws ActivityNotFoundException when no app can view the URL, and this
		// method does not catch it.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Fills the included title_bar with the menu button on the left. */
	public static void setupMenuTitleBar(View root, String title, View.OnClickListener titleClick, View.OnClickListener menuClick, View.OnClickListener rightClick) {
		// The left button's text comes from the title_menu string resource, so callers only supply
		// its listener.
		setupTitleBar(root, title, titleClick, root.getContext().getString(R.string.title_menu), menuClick, rightClick);
	}

	/** Fills the included title_bar with a back button showing backText on the left. */
	public static void setupBackTitleBar(View root, String title, View.OnClickListener titleClick, String backText, View.OnClickListener backClick, View.OnClickListener rightClick) {
		setupTitleBar(root, title, titleClick, backText, backClick, rightClick);
	}

	// A tap on the bar itself goes to titleClick; a button with a null listener is hidden.
	private static void setupTitleBar(View root, String title, View.OnClickListener titleClick, String leftText, View.OnClickListener leftClick, View.OnClickListener rightClick) {
		((TextView) root.findViewById(R.id.title_text)).setText(title);
		// A null titleClick clears the bar's listener, so taps on the bar do nothing.
		root.findViewById(R.id.title_bar).setOnClickListener(titleClick);
		TextView left = (TextView) root.findViewById(R.id.title_left);
		left.setText(leftText);
		setupButton(left, leftClick);
		setupButton(root.findViewById(R.id.title_right), rightClick);
	}

	private static void setupButton(View button, View.OnClickListener listener) {
		button.setOnClickListener(listener);
		// GONE rather than INVISIBLE, so a hidden button takes no space in the bar's layout.
		button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
	}

	/** A toast without an icon, shown by ToastReceiver. */
	public static void showToast(Context context, String msg) {
		Intent intent = new Intent(context, ToastReceiver.class);
		intent.putExtra("msg", msg);
		context.sendBroadcast(intent);
	}

	/** A toast with the ok or the error icon, shown by ToastReceiver. */
	public static void showToast(Context context, String msg, boolean ok) {
		// Unlike the one-argument form, which leaves the ok extra out entirely, this form always
		// sends it.
		Intent intent = new Intent(context, ToastReceiver.class);
		intent.putExtra("msg", msg);
		intent.putExtra("ok", ok);
		context.sendBroadcast(intent);
	}

	/** Analytics events: the analytics SDK (com.c.a.a_2) has no event call, so nothing is sent. */
	public static void trackEvent(Context context, String action, Bundle values) {
	}
}
