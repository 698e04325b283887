/*
 * Immutable value object built once with all seven fields and read only through getters. Being
 * Serializable, it can be put into an Intent or Bundle extra as a whole.
 */
package com.quarorix.uapp.model;

import java.io.Serializable;

/**
 * One photo of a post as the photo viewer gets it: its URL, its original size, the screen width
 * (px and dip) it is shown on, and whether its author protects it from saving.
 */
public class PhotoInfo implements Serializable {

	private String url;
	/**
	 * The original size is the photo's own pixel size, independent of the screen width fields
	 * below.
	 */
	private int originalWidth;
	private int originalHeight;
	/**
	 * widthPix and widthDip give the same screen width in two units; DensityUtils converts between
	 * them, e.g. 720 px at density 2.0 is 360 dip.
	 */
	private int widthPix;
	private int widthDip;
	private boolean isProtected;
	private String author;

	public PhotoInfo(String url, int originalWidth, int originalHeight, int widthPix, int widthDip, boolean isProtected, String author) {
		this.url = url;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
		this.widthPix = widthPix;
		this.widthDip = widthDip;
		this.isProtected = isProtected;
		this.author = author;
	}

	public String getUrl() {
		return url;
	}

	public int getOriginalWidth() {
		return originalWidth;
	}

	public int getOriginalHeight() {
		return originalHeight;
	}

	public int getWidthPix() {
		return widthPix;
	}

	public int getWidthDip() {
		return widthDip;
	}

	public boolean isProtected() {
		return isProtected;
	}

	public String getAuthor() {
		return author;
	}
}
