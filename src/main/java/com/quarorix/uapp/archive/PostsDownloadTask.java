/*
 * Parses one posts reply for PostPagerFragment on a worker thread, stores it through storePosts,
 * then updates the pager and its pull modes on the main thread. Pages hold 10 posts: each
 * status-200 reply adds 10 to pageOffset, and a short or empty page sets endReached. A refresh
 * from the top (refresh with timestamp 0) first empties the PostItemDao table and resets paging.
 */
package com.quarorix.uapp.archive;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quarorix.uapp.util.ArchiveDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PostsDownloadTask extends AsyncTask {
    final PostPagerFragment owner;
    /**
     * True when the load starts over from the first post.
     */
    boolean refresh;

    @Override
    protected Object doInBackground(Object... params) {
        return parsePosts((JSONObject[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showPosts((JSONArray) result);
    }

    public PostsDownloadTask(PostPagerFragment fragment, boolean fromStart) {
        owner = fragment;
        refresh = fromStart;
    }

    protected JSONArray parsePosts(JSONObject... json) {
        JSONObject jsonObject = json[0];
        JSONArray postArray = null;
        try {
            JSONObject meta = jsonObject.getJSONObject("meta");
            if (meta.getInt("status") == 200) {
                if (refresh && owner.timestamp == 0) {
                    ArchiveDbHelper.deleteAll(ArchiveDbHelper.getDaoSession().getPostItemDao());
                    owner.pageOffset = 0;
                    owner.endReached = false;
                }
                // pageOffset grows even when the reply has no posts.
                owner.pageOffset += 10;
                JSONObject response = jsonObject.getJSONObject("response");
                if (response.get("posts") != JSONObject.NULL) {
                    postArray = response.getJSONArray("posts");
                }
                // For example, 7 posts ends paging; exactly 10 does not.
                if (postArray == null || postArray.length() < 10) {
                    owner.endReached = true;
                }
                owner.storePosts(postArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postArray;
    }

    protected void showPosts(JSONArray result) {
        super.onPostExecute(result);
        if (result != JSONObject.NULL) {
            // appended pages are announced too: ViewPager fails when its count changes unannounced
            owner.pagerAdapter.refresh(result, true);
        }
        // At timestamp 0, pull-down always stays for refresh and pull-up stays only while pages
        // remain. A list anchored at a timestamp stops all pulling once it reaches the end.
        if (owner.timestamp == 0) {
            if (owner.endReached) {
                owner.pullViewPager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                owner.pullViewPager.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else if (owner.endReached) {
            owner.pullViewPager.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // A refresh returns the pager to its first page.
        if (refresh) {
            owner.selectPage(0, true);
        }
    }
}
