/*
 * Lists a blog's posts in a pull-to-refresh list, 30 per page, from the local cache or from the
 * publicPosts.api call. onCreateView builds the title bar, footer, empty view and listeners, then
 * loads the first page. loadPage sends each load to LoadLocalArchivesTask while useLocalCache
 * holds, and otherwise to requestPosts. Both paths end in showPosts. The cache task and
 * ArchiveResponseHandler share offset, endReached, loading, fromTimestamp and pageLoaded with this
 * fragment, and must set fromTimestamp and pageLoaded before they call showPosts.
 */
package com.quarorix.uapp.archive;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.RequestParams;
import com.quarorix.uapp.activity.ArchiveActivity;
import com.quarorix.uapp.adapter.ArchiveListAdapter;
import com.quarorix.uapp.listener.BackButtonListener;
import com.quarorix.uapp.listener.ListToTopClickListener;
import com.quarorix.uapp.listener.MenuToggleListener;
import com.quarorix.uapp.util.ApiClient;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp902514.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ArchiveFragment extends Fragment {
    private final String logTag = "ArchiveActivity";
    protected String blogId;
    protected String blogDomain;
    protected PullToRefreshListView pullListView;
    View loadingView;
    /**
     * Number of posts paged in so far; each loaded page adds 30, and LastItemListener does nothing
     * while it is still 0.
     */
    volatile int offset;
    /**
     * Set when a page comes back short; it stops paging from the last row and hides the footer on
     * appended pages.
     */
    volatile boolean endReached;
    String tag;
    protected ArchiveListAdapter adapter;
    /**
     * Starts true so last-row events are ignored until the first load ends; showPosts, the
     * handler's failure path and its 4106 path clear it.
     */
    volatile boolean loading = true;
    /**
     * True while a load continues from a post's publish time instead of starting at offset 0;
     * showPosts then appends rather than replaces.
     */
    boolean fromTimestamp = false;
    /**
     * Set once a loader accepts a page, either a non-empty cache page or a status-200 reply that
     * parses; requestPosts clears it.
     */
    boolean pageLoaded = false;
    boolean useLocalCache = true;
    private View emptyView;
    /**
     * Post counts keyed by year and two-digit month, holding only months whose count is above
     * zero.
     */
    private Map archiveCounts;
    private Map requestParams = new HashMap();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.archive, null);
        if (this.getActivity() instanceof ArchiveActivity) {
            tag = ((ArchiveActivity) this.getActivity()).getTagName();
        }
        this.pullListView = (PullToRefreshListView) fragmentView.findViewById(R.id.card_listview);
        if (this.getActivity() instanceof SlidingFragmentActivity) {
            AppUtils.setupMenuTitleBar(fragmentView, AppUtils.getBlogTitle(), new ListToTopClickListener(pullListView), new MenuToggleListener((SlidingFragmentActivity) this.getActivity()), null);
        } else if (this.getActivity() instanceof ArchiveActivity) {
            tag = ((ArchiveActivity) this.getActivity()).getTagName();
            // Tag lists skip the local cache: with useLocalCache false, loadPage goes straight to the
            // server.
            useLocalCache = false;
            AppUtils.setupBackTitleBar(fragmentView, tag, new ListToTopClickListener(pullListView), getResources().getString(R.string.txt_post), new BackButtonListener(getActivity()), null);
        }
        this.loadBlogId();
        this.loadingView = fragmentView.findViewById(R.id.loadingView);
        this.adapter = new ArchiveListAdapter(this.getActivity(), null, tag);
        // The footer is added, not selectable, before setAdapter, because older ListView versions
        // require footers before the adapter.
        pullListView.getRefreshableView().addFooterView(inflater.inflate(R.layout.archive_footer, null), null, false);
        pullListView.setAdapter(adapter);
        // Attached only when a server load returns no posts; a cache miss leaves the loading view
        // up.
        this.emptyView = inflater.inflate(R.layout.empty, null);
        this.emptyView.findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
        pullListView.setOnScrollListener(new ScrollListener(this));
        pullListView.setOnLastItemVisibleListener(new LastItemListener(this));
        pullListView.setOnRefreshListener(new RefreshListener(this));
        this.loadPage();
        return fragmentView;
    }

    private void loadBlogId() {
        this.blogId = getResources().getString(R.string.blogId);
    }

    // Reads the local cache first while it is enabled, otherwise asks the server
    void loadPage(Object... params) {
        if (useLocalCache) {
            new LoadLocalArchivesTask(this).execute(params);
        } else {
            this.requestPosts(params);
        }
    }

    /**
     * Builds a fresh parameter map for each request: no params asks for the first 30 posts at
     * offset 0, and one param asks for the 30 after that publish time.
     */
    void requestPosts(Object... params) {
        fromTimestamp = false;
        pageLoaded = false;
        archiveCounts = null;
        requestParams = new HashMap();
        if (params.length > 0) {
            fromTimestamp = true;
        }
        requestParams.put("limit", String.valueOf(30));
        if (!fromTimestamp) {
            requestParams.put("offset", String.valueOf(0));
        } else {
            requestParams.put("timestamp", String.valueOf(params[0]));
        }
        if (!TextUtils.isEmpty(tag)) {
            requestParams.put("tag", tag);
        }
        requestParams.put("postdigestnew", String.valueOf(1));
        requestParams.put("supportposttypes", "1,2,3,4,5");
        requestParams.put("blogdomain", blogDomain);
        requestParams.put("targetblogid", blogId);
        requestParams.put("returnData", String.valueOf(1));
        requestParams.put("needgetpoststat", String.valueOf(1));
        requestParams.put("checkpwd", String.valueOf(1));
        ApiClient.request("publicPosts.api", new RequestParams(requestParams), new ArchiveResponseHandler(this));
    }

    /**
     * A first page replaces the list only when it has posts and pageLoaded is set. An empty server
     * result shows the empty view, while an empty cache result waits for the server request that
     * follows.
     */
    void showPosts(JSONArray posts, boolean fromLocal) {
        if (fromTimestamp) {
            adapter.addPosts(posts);
        } else {
            if ((posts == null || posts.length() <= 0) || !pageLoaded) {
                if (!fromLocal) {
                    pullListView.setEmptyView(this.emptyView);
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                adapter.setPosts(posts);
                loadingView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            pullListView.onRefreshComplete();
            pullListView.setVisibility(View.VISIBLE);
        }

        // Amounts to pageLoaded, a nonzero offset and a short page. Loaders add 30 to offset
        // first, so a 12-post reply ends paging and a full 30 does not.
        if ((offset != 0 || !pageLoaded) && pageLoaded && posts != null && posts.length() < 30) {
            endReached = true;
        }
        // The footer is hidden once appended pages reach the end, and shown after a first page
        // that may have more.
        if (fromTimestamp && endReached) {
            pullListView.findViewById(R.id.archive_footer).setVisibility(View.GONE);
        } else if (!fromTimestamp && !endReached && posts != null) {
            pullListView.findViewById(R.id.archive_footer).setVisibility(View.VISIBLE);
        }
        loading = false;
    }

    /**
     * monthCount index j is month j+1, zero-padded, so index 2 of year Y becomes Y-03. A
     * JSONException leaves the map partly filled and the adapter unchanged.
     */
    void applyArchiveCounts(JSONArray archiveJson) throws JSONException {
        archiveCounts = new HashMap();
        for (int i = 0; i < archiveJson.length(); i++) {
            JSONObject yearJson = archiveJson.getJSONObject(i);
            String currentYear = yearJson.getString("year");
            JSONArray monthArray = yearJson.getJSONArray("monthCount");
            for (int j = 0; j < monthArray.length(); j++) {
                int count = monthArray.getInt(j);
                if (count > 0) {
                    archiveCounts.put(currentYear + "-" + String.format("%1$02d", j + 1), count);
                }
            }
        }
        adapter.setArchiveCounts(archiveCounts);
    }


}
