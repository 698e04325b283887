/*
 * Serves ArchiveFragment pages from the ArchiveItem rows written by SaveArchivesRunnable.
 * loadLocalPosts runs on a worker thread and updates the fragment's fromTimestamp, offset,
 * pageLoaded and archive counts. showLocalPosts then runs on the main thread, shows the page and
 * forwards the same params to requestPosts.
 */
package com.quarorix.uapp.archive;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.quarorix.uapp.dao.ArchiveItemDao;
import com.quarorix.uapp.dao.PostItem;
import com.quarorix.uapp.util.ArchiveDbHelper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one page of 30 cached posts by offset off the main thread, then asks the server when the
 * page is short. Clearing useLocalCache here sends later loads straight to the server.
 */
class LoadLocalArchivesTask extends AsyncTask {
    final ArchiveFragment fragment;
    /**
     * Saved so showLocalPosts can pass the same publish time on to requestPosts.
     */
    Object[] params;

    LoadLocalArchivesTask(ArchiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadLocalPosts(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showLocalPosts((JSONArray) result);
    }

    protected JSONArray loadLocalPosts(Object... params) {
        fragment.fromTimestamp = false;
        if (params.length > 0) {
            fragment.fromTimestamp = true;
        }
        this.params = params;
        // Only a first-page load reads the counts row (postId 0). Unless exactly one such row
        // exists, the cache is switched off for later loads, though this page is still read.
        if (!fragment.fromTimestamp) {
            String whereClause = " where " + ArchiveItemDao.Properties.PostId.columnName + " = 0";
            List archiveList = ArchiveDbHelper.queryWhere(ArchiveDbHelper.getDaoSession().getArchiveItemDao(), whereClause);
            if ((archiveList.size() == 1)) {
                PostItem archiveItem = (PostItem) archiveList.get(0);
                try {
                    fragment.applyArchiveCounts(new JSONArray(archiveItem.getItemJson()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                fragment.useLocalCache = false;
            }
        }
        String[] selectionArgs = {};
        // Rows come newest first and offset picks the page, so with offset 30 this reads rows 31
        // to 60.
        String whereClause = " where "
                + ArchiveItemDao.Properties.Date.columnName
                + " > 0"
                + " order by "
                + ArchiveItemDao.Properties.Date.columnName
                + " desc"
                + " LIMIT 30 OFFSET "
                + fragment.offset;
        List archiveList = ArchiveDbHelper.queryWhereWithArgs(ArchiveDbHelper.getDaoSession().getArchiveItemDao(), whereClause, selectionArgs);
        JSONArray postArray = null;
        if (archiveList.size() > 0) {
            postArray = new JSONArray();
            Iterator archiveIter = archiveList.iterator();
            while (archiveIter.hasNext()) {
                PostItem archiveItem = (PostItem) archiveIter.next();
                // Rows with empty or unparsable JSON are skipped, yet offset still moves by the
                // full 30.
                if (!TextUtils.isEmpty(archiveItem.getItemJson())) {
                    try {
                        postArray.put(new JSONObject(archiveItem.getItemJson()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            fragment.offset += 30;
            // Fewer than 30 rows means the cache has no more pages.
            if (archiveList.size() < 30) {
                fragment.useLocalCache = false;
            }
            fragment.pageLoaded = true;
        } else {
            // With no rows, null goes back and showLocalPosts asks the server.
            fragment.useLocalCache = false;
        }
        return postArray;
    }

    protected void showLocalPosts(JSONArray postArray) {
        super.onPostExecute(postArray);
        // fromLocal is true, so an empty page leaves the loading view up until the server reply.
        fragment.showPosts(postArray, true);
        // A short or missing local page is completed from the server
        if (postArray == null || postArray.length() < 30) {
            fragment.requestPosts(params);
        }
    }
}
