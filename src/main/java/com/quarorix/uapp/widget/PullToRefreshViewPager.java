/*
 * Adapts a ViewPager to the pull-to-refresh library. The base class wraps the pager built by
 * createRefreshableView and asks the two isReadyFor methods whether a horizontal pull may begin.
 */
package com.quarorix.uapp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quarorix.uapp902514.R;

/**
 * A ViewPager that can be pulled sideways: from the start on its first page, from the end on its
 * last.
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		ViewPager viewPager = new ViewPager(context, attrs);
		// its own id: the pages' fragments are added to the container with this id
		viewPager.setId(R.id.post_view_pager);
		return viewPager;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// True only on page 0, so a pull from the start cannot begin on any later page.
		return getRefreshableView().getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Needs an adapter to be set. With a single page, both checks are true, so the pager can
		// be pulled either way; with 5 pages, only item 4 allows a pull from the end.
		return getRefreshableView().getCurrentItem() == getRefreshableView().getAdapter().getCount() - 1;
	}
}
