package com.quarorix.uapp.archive;

import android.annotation.SuppressLint;

/** The post pager under the name its callers use. */
@SuppressLint("ValidFragment")
public class AudioPlaybackHost extends PostPagerFragment {
	public AudioPlaybackHost() {
	}

	public AudioPlaybackHost(long postId, String tagName) {
		super(postId, tagName);
	}
}
