/*
 * Starts the next archive page when the list's last row comes into view, continuing from the
 * publish time of the adapter's last post.
 */
package com.quarorix.uapp.archive;

import android.os.Handler;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONException;
import org.json.JSONObject;

class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final ArchiveFragment fragment;

    LastItemListener(ArchiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLastItemVisible() {
        // Needs a first page (offset > 0), no load in flight and more posts left. loading is set
        // before loadPage, so repeated events start no second request.
        if (fragment.offset > 0 && !fragment.loading && !fragment.endReached) {
            fragment.loading = true;
            if (fragment.adapter.getPosts().size() > 0) {
                JSONObject postJson = (JSONObject) fragment.adapter.getPosts().get(fragment.adapter.getPosts().size() - 1);
                try {
                    fragment.loadPage(postJson.getLong("publishTime"));
                    new Handler().post(new LastItemRunnable(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
