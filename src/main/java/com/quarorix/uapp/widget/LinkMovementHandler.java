/*
 * LinkMovementMethod subclass that keeps the base behavior; init takes a Context and returns the
 * same instance, so the call can be chained where a movement method is set.
 */
package com.quarorix.uapp.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;

/** The movement method that lets the links (clickable spans) in a TextView be tapped. */
public class LinkMovementHandler extends LinkMovementMethod {

	public LinkMovementHandler init(Context context) {
		return this;
	}
}
