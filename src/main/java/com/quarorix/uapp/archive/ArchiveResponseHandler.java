/*
 * Handles the publicPosts.api reply for ArchiveFragment by writing straight into the fragment's
 * paging fields. A status-200 reply resets paging for a first page, sets the tag total and archive
 * counts, and adds 30 to offset when posts came back. It then saves those posts through
 * SaveArchivesRunnable on a background executor. Every successful reply except status 4106 then
 * reaches showPosts; a failed request only stops the spinners and hides the footer.
 */
package com.quarorix.uapp.archive;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quarorix.uapp.http.ApiResponseHandler;
import com.quarorix.uapp.util.BackgroundExecutor;
import com.quarorix.uapp902514.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ArchiveResponseHandler extends ApiResponseHandler {
    final ArchiveFragment fragment;

    ArchiveResponseHandler(ArchiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Clearing loading lets the next last-row event retry the page.
        fragment.loading = false;
        fragment.pullListView.findViewById(R.id.archive_footer).setVisibility(View.GONE);
        fragment.pullListView.onRefreshComplete();
        fragment.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        int responseStatus = 0;
        JSONArray postArray = null;
        try {
            JSONObject metaJson = response.getJSONObject("meta");
            responseStatus = metaJson.getInt("status");
            if (responseStatus == 200) {
                // Only a first-page reply restarts paging; an appended page keeps offset and
                // endReached.
                if (!fragment.fromTimestamp) {
                    fragment.offset = 0;
                    fragment.endReached = false;
                }
                JSONObject responseJson = response.getJSONObject("response");
                if (!TextUtils.isEmpty(fragment.tag) && responseJson != null && responseJson.has("tagCount")) {
                    JSONObject tagCount = responseJson.getJSONObject("tagCount");
                    if (tagCount != null && tagCount.has("publicPostCount")) {
                        fragment.adapter.setTotalCount(tagCount.getInt("publicPostCount"));
                    }
                }
                // A JSON null posts value leaves postArray null, so nothing is counted or saved.
                if (responseJson.get("posts") != JSONObject.NULL) {
                    postArray = responseJson.getJSONArray("posts");
                }
                if (responseJson.has("archives")) {
                    fragment.applyArchiveCounts(responseJson.getJSONArray("archives"));

                }
                if (postArray != null) {
                    // offset must grow before showPosts runs, because its end check needs a
                    // nonzero offset.
                    fragment.offset += 30;
                    BackgroundExecutor.execute(new SaveArchivesRunnable(this, responseJson, postArray));
                }
                fragment.pageLoaded = true;
            }
        } catch (Exception e) {
            Log.e("ArchiveActivity", "获取数据出错", e);
        }
        // For this status the loading view is hidden and nothing is shown or cached; paging may
        // be tried again.
        if (responseStatus == 4106) {
            fragment.loading = false;
            fragment.loadingView.setVisibility(View.GONE);
            fragment.pullListView.onRefreshComplete();
        } else {
            fragment.showPosts(postArray, false);
        }
    }
}
