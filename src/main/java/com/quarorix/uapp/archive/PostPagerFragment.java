/*
 * Hosts a pull-to-refresh ViewPager whose CursorPagerAdapter reads cached posts, and drives their
 * download. loadPosts requests a batch, and a PostsDownloadTask takes the response. storePosts
 * then writes it to the table that matches the pager's mode. The listener objects made in
 * onCreateView call back into selectPage, setDragging and loadPosts. Two static collections are
 * shared by every instance: the audio state map, and the list of pagers whose views exist, which
 * notifyAudioState walks on the main thread.
 */
package com.quarorix.uapp.archive;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.RequestParams;
import com.quarorix.uapp.adapter.CursorPagerAdapter;
import com.quarorix.uapp.dao.DaoSession;
import com.quarorix.uapp.dao.PostItem;
import com.quarorix.uapp.dao.TagItem;
import com.quarorix.uapp.http.ApiResponseHandler;
import com.quarorix.uapp.listener.MenuToggleListener;
import com.quarorix.uapp.util.ApiClient;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp.util.ArchiveDbHelper;
import com.quarorix.uapp.widget.PullToRefreshViewPager;
import com.quarorix.uapp902514.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The blog's posts one per page from the local cache, downloaded 10 at a time. Without a postId it
 * pages the post table by offset; with one (opened from the archive list) it shows the archive or
 * tag table, starts on that post and loads older posts by timestamp.
 */
@SuppressLint("ValidFragment")
public class PostPagerFragment extends Fragment {
	/** postId -> 0 stopped, 1 loading, 2 playing; shared by all pagers */
	private static final Map<String, Integer> audioStates = new ConcurrentHashMap<String, Integer>();
	/**
	 * Filled in onCreateView and emptied in onDestroyView, so only pagers with a view get audio
	 * updates. The copy-on-write list lets the walk in notifyAudioState run over a snapshot while
	 * pagers come and go.
	 */
	private static final List<PostPagerFragment> livePagers = new CopyOnWriteArrayList<PostPagerFragment>();

	/**
	 * A value of 0 together with a null tagName selects the offset-paged post table. Any other
	 * combination selects the timestamp mode.
	 */
	private long postId;
	private String tagName;
	PullToRefreshViewPager pullViewPager;
	ViewPager viewPager;
	CursorPagerAdapter pagerAdapter;
	private View toFirstButton;
	int currentPage;
	/** The publish time older posts are loaded before; stays 0 for the post table. */
	volatile long timestamp;
	/**
	 * The offset sent by a non-fromStart load in the post-table mode. This class only reads it.
	 */
	volatile int pageOffset;
	/**
	 * When true, automatic loads return at once. Manual loads (auto false) still go out.
	 */
	volatile boolean endReached;

	/**
	 * Leaves postId 0 and tagName null, which selects the post-table mode.
	 */
	public PostPagerFragment() {
	}

	public PostPagerFragment(long postId, String tagName) {
		this.postId = postId;
		this.tagName = tagName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.post_pager, null);
		pullViewPager = (PullToRefreshViewPager) root.findViewById(R.id.post_pager);
		viewPager = pullViewPager.getRefreshableView();
		pagerAdapter = new CursorPagerAdapter(getChildFragmentManager(), postId, tagName);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		pullViewPager.setOnRefreshListener(new PullRefreshListener(this));
		View.OnClickListener toFirst = new ScrollToFirstClickListener(this);
		toFirstButton = root.findViewById(R.id.post_to_first);
		toFirstButton.setOnClickListener(toFirst);
		// Inside the sliding-menu activity, the title bar gets the menu toggle. In any other
		// activity it gets a back button, titled with the tag, or with the blog title when there
		// is no tag.
		if (getActivity() instanceof SlidingFragmentActivity) {
			AppUtils.setupMenuTitleBar(root, AppUtils.getBlogTitle(), toFirst,
					new MenuToggleListener((SlidingFragmentActivity) getActivity()), new CurrentPageClickListener(this));
		} else {
			AppUtils.setupBackTitleBar(root, tagName != null ? tagName : AppUtils.getBlogTitle(), toFirst,
					getString(R.string.post_pager_back), new BackClickListener(this), new CurrentPageActionListener(this));
		}
		// Registered before any load, so audio updates reach this pager's pages from the start.
		livePagers.add(this);
		// Only the post-table mode fetches when opened. The other modes show what is cached and
		// can only pull from the end to get older posts.
		if (postId == 0 && tagName == null) {
			loadPosts(true, false);
		} else {
			pullViewPager.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			// Linear scan with no break, so if postId appears twice the last match wins. If postId
			// is absent, currentPage keeps its value, which is 0 for a new fragment.
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				if (pagerAdapter.getItemJson(i).optLong("id") == postId) {
					currentPage = i;
				}
			}
			viewPager.setCurrentItem(currentPage);
			// The to-first control shows only when the start page is not the first.
			setDragging(currentPage != 0);
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		livePagers.remove(this);
	}

	/** Asks the server for 10 posts: the first ones, or those after the pages shown. */
	void loadPosts(final boolean fromStart, boolean auto) {
		if (auto && endReached) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("limit", "10");
		if (postId == 0 && tagName == null) {
			// For example, fromStart false with pageOffset 20 asks for limit 10, offset 20.
			// fromStart true always sends offset 0.
			params.put("offset", String.valueOf(fromStart ? 0 : pageOffset));
		} else {
			// Takes the publishTime of the last page in the adapter, so the server is asked for
			// posts older than the oldest one shown.
			timestamp = pagerAdapter.getItemJson(pagerAdapter.getCount() - 1).optLong("publishTime");
			params.put("timestamp", String.valueOf(timestamp));
		}
		if (tagName != null) {
			params.put("tag", tagName);
		}
		params.put("targetblogid", getString(R.string.blogId));
		ApiClient.request("publicPosts.api", params, new ApiResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// the task reads its params as a JSONObject[]
				new PostsDownloadTask(PostPagerFragment.this, fromStart).execute(new JSONObject[] {response});
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the pull indicator always stops.
				pullViewPager.onRefreshComplete();
			}
		});
	}

	/** Caches downloaded posts in the table this pager reads (runs off the main thread). */
	void storePosts(JSONArray posts) {
		DaoSession session = ArchiveDbHelper.getDaoSession();
		// A null array stores nothing.
		for (int i = 0; posts != null && i < posts.length(); i++) {
			JSONObject post = posts.optJSONObject(i);
			long id = post.optLong("id");
			long date = post.optLong("publishTime");
			if (tagName != null) {
				// The TagItem id is null, so each insert gets a new _id, and storing the same post
				// twice for a tag adds a second row. The other two tables replace rows by post id.
				session.getTagItemDao().insert(new TagItem(null, id, post.toString(), date, tagName));
			} else if (postId != 0) {
				session.getArchiveItemDao().insertOrReplace(new PostItem(id, post.toString(), date));
			} else {
				session.getPostItemDao().insertOrReplace(new PostItem(id, post.toString(), date));
			}
		}
	}

	/** Records the page shown; with move the pager goes there. */
	void selectPage(int page, boolean move) {
		// Without move, only currentPage is recorded and the pager stays where it is.
		if (move) {
			viewPager.setCurrentItem(page);
		}
		currentPage = page;
	}

	/** Dragging: the reader has paged away from the first page, so the to-first control shows. */
	void setDragging(boolean dragging) {
		toFirstButton.setVisibility(dragging ? View.VISIBLE : View.GONE);
	}

	/** Loads the newest posts again (the cache is replaced) and returns to the first page. */
	public void refresh() {
		// Before onCreateView the views do not exist yet, so the call does nothing.
		if (pullViewPager != null) {
			loadPosts(true, false);
		}
	}

	public Map getAudioStates() {
		return audioStates;
	}

	/** Records a post's audio state and shows it on the live pages of every pager. */
	public static void notifyAudioState(final String postId, final int state) {
		// Stored first, so a later getAudioStates call sees the new state. Posting to the main
		// looper lets callers on any thread notify.
		audioStates.put(postId, state);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (PostPagerFragment pager : livePagers) {
					// Only state 2 shows as playing; 0 and 1 both show as not playing. Every page
					// fragment must be a PostFragment, or the cast fails.
					for (Object page : pager.pagerAdapter.getPageFragments()) {
						((PostFragment) page).updateAudioState(postId, state == 2);
					}
				}
			}
		});
	}
}
