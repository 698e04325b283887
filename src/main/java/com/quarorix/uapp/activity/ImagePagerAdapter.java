/*
 * Fragment pager adapter of the photo viewer. getItem builds a fresh PhotoPageView with the
 * photo's URL and index as arguments. instantiateItem and destroyItem keep the pages map in step
 * with the pages the pager holds, so the activity and its helpers can reach a live page by index.
 */
package com.quarorix.uapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.quarorix.uapp.archive.PhotoPageView;
import com.quarorix.uapp.model.PhotoInfo;

/**
 * One PhotoPageView per photo of the activity's urlList; remembers the pages that are alive.
 */
class ImagePagerAdapter extends FragmentStatePagerAdapter {
	final PhotoViewActivity activity;
	private final SparseArray<PhotoPageView> pages = new SparseArray<PhotoPageView>();

	ImagePagerAdapter(PhotoViewActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Read live from urlList, so a change to that list must be followed by
		// notifyDataSetChanged before the pager sees it.
		return activity.urlList.size();
	}

	@Override
	public Fragment getItem(int position) {
		PhotoPageView page = new PhotoPageView();
		Bundle args = new Bundle();
		args.putString("image_url", ((PhotoInfo)activity.urlList.get(position)).getUrl());
		args.putInt("photo_index", position);
		page.setArguments(args);
		return page;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoPageView page = (PhotoPageView)super.instantiateItem(container, position);
		// Recorded on every call, because the base class may hand back an existing fragment
		// instead of calling getItem.
		pages.put(position, page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		pages.remove(position);
		super.destroyItem(container, position, object);
	}

	/** The page at index, or null while the pager holds none there. */
	PhotoPageView getPage(int index) {
		return pages.get(index);
	}
}
