/*
 * Constants shared across the app; each one notes its unit or value type.
 */
package com.quarorix.uapp.config;

public class AppConstants {
	/** Intent extra (boolean): IndexActivity slides in from the right. */
	public static final String EXTRA_SLIDE_IN = "slideIn";
	/** Width of the screen's left edge that drags the sliding menu open, in dp. */
	public static final float MENU_TOUCH_MARGIN_DP = 20f;
	/** Fade-in duration of post images, in ms. */
	public static final int IMAGE_FADE_IN_MILLIS = 300;
}
