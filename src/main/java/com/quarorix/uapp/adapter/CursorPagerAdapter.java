package com.quarorix.uapp.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.quarorix.uapp.archive.PostFragment;
import com.quarorix.uapp.dao.PostItemDao;
import com.quarorix.uapp.dao.TagItemDao;
import com.quarorix.uapp.util.ArchiveDbHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cursor backs all pages, newest date first; rows with a date of zero or less are never
 * included.
 */
public class CursorPagerAdapter extends FragmentStatePagerAdapter {
	
	private Cursor cursor;
	String sortOrder = PostItemDao.Properties.Date.columnName +" DESC";
	String whereClause = PostItemDao.Properties.Date.columnName+" > 0 ";
	
	private List pageFragments = new CopyOnWriteArrayList();
	
	
	public CursorPagerAdapter(FragmentManager fm){
		super(fm);
	}
	
	
	/**
	 * A non-null tag wins over postId; with a null tag and postId 0 every post row is
	 * queried. A non-zero postId (the tapped post's id) picks the archive table, all of whose
	 * rows are paged: it is no filter. The tag is bound as a selection argument, never spliced
	 * into the SQL.
	 */
	public CursorPagerAdapter(FragmentManager fm, long postId, String tag){
		this(fm);

		if(tag!=null){
			// whereClause is an instance field, so the tag filter applies to this adapter only.
			whereClause += " and "+TagItemDao.Properties.Tag.columnName+" = ?";
			cursor = ArchiveDbHelper.getDatabase().query(ArchiveDbHelper.getDaoSession().getTagItemDao().getTablename(), ArchiveDbHelper.getDaoSession().getTagItemDao().getAllColumns(), whereClause, new String[]{tag} , null , null, sortOrder);
		}else if(postId!=0){
			cursor = ArchiveDbHelper.getDatabase().query(ArchiveDbHelper.getDaoSession().getArchiveItemDao().getTablename(), ArchiveDbHelper.getDaoSession().getArchiveItemDao().getAllColumns(), whereClause, null, null, null, sortOrder);
		}else{
			cursor = ArchiveDbHelper.getDatabase().query(ArchiveDbHelper.getDaoSession().getPostItemDao().getTablename(), ArchiveDbHelper.getDaoSession().getPostItemDao().getAllColumns(),whereClause, null, null, null, sortOrder);
		}	
	}
	
				
	@Override
	public int getCount() {
		// The page count is the cursor's row count; an empty result gives zero pages.
		return cursor.getCount();
	}

	@Override
	public Fragment getItem(int position) {
		System.out.println("getItem:"+position);
		return PostFragment.newInstance(getItemJson(position)); 
	}

	
	@Override
	public Object instantiateItem(ViewGroup container, int position){
		// Every item handed out is cast to PostFragment and tracked, so this adapter only works
		// with PostFragment pages.
		Object item = super.instantiateItem(container, position);
		pageFragments.add((PostFragment)item);
		return item;
	}

	
	
	public void refresh(JSONArray array, boolean pushItem){
		// The cursor is requeried before notifyDataSetChanged() so later page reads see the new
		// rows; the array argument is not used.
		cursor.requery();
		if(pushItem){
			notifyDataSetChanged();
		}
	}
			
	
    @Override
    public int getItemPosition(Object object){
    	// every page is rebuilt when the data changes
    	return POSITION_NONE;
    }
    
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) { 
    	super.destroyItem(container, position, object);
    	// Mirrors the add above, so getPageFragments only lists pages not yet passed back here.
    	pageFragments.remove(object);
    }
	
    
    public JSONObject getItemJson(int pos){
    	// pos must be within 0..count-1. Returns null when the stored JSON does not parse.
    	cursor.moveToPosition(pos);
    	JSONObject item = null;
    	try {
			item = new JSONObject(cursor.getString(cursor.getColumnIndex(PostItemDao.Properties.ItemJson.columnName)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return item;
    }
    

	public Cursor getCursor() {
		return cursor;
	}
	
	
	public List getPageFragments(){
		return pageFragments;
	}
    
}
