/*
 * Click listener holding the pull-to-refresh list; any click selects row 0 of the list it wraps.
 */
package com.quarorix.uapp.listener;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** A tap on the title bar: the post list goes back to its top. */
public class ListToTopClickListener extends BaseClickListener {
	private final PullToRefreshListView listView;

	public ListToTopClickListener(PullToRefreshListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onViewClick(View view) {
		// setSelection acts on the inner ListView from getRefreshableView, not on the wrapper, and
		// jumps there without a scroll animation.
		listView.getRefreshableView().setSelection(0);
	}
}
