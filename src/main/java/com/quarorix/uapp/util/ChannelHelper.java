/*
 * The channel is static and app-wide, while update needs an instance for its Context. Until update
 * runs, or when it finds no CHANNEL string, getChannel returns "default".
 */
package com.quarorix.uapp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel the analytics report: "default" unless the manifest's meta-data
 * "CHANNEL" names one, which update() reads.
 */
public class ChannelHelper {
	private static String channel = "default";
	private final Context context;

	public ChannelHelper(Context context) {
		this.context = context;
	}

	public static String getChannel() {
		return channel;
	}

	/**
	 * Throws NameNotFoundException from the package manager. A CHANNEL value that is not a string
	 * reads as null and leaves the channel unchanged.
	 */
	public void update() throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
			channel = info.metaData.getString("CHANNEL");
		}
	}
}
