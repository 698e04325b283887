/*
 * List adapter for archive and tag pages, built from JSON post objects. setPosts replaces the list
 * and addPosts appends to it, both skipping post ids already shown. getView groups rows under
 * month headers and fills in the title, first photo and tag total. A row tap opens PostActivity
 * for its post, with the tag when there is one, and month counts and the total appear only on the
 * next bind.
 */
package com.quarorix.uapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorix.uapp.UAppApplication;
import com.quarorix.uapp.activity.PostActivity;
import com.quarorix.uapp902514.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The archive list: posts newest first, each month's first post under a header with the month's
 * count; a tag list shows its total once, above the first post. The cursor is not used.
 */
public class ArchiveListAdapter extends BaseAdapter implements View.OnClickListener {

	private final Context context;
	private final String tag;
	private final List posts = new ArrayList();
	/**
	 * Ids already listed; a post without an id counts as 0, so only the first id-less post is
	 * kept.
	 */
	private final Set ids = new HashSet();
	/**
	 * Maps month text in yyyy-MM form to that month's post count; a month with no entry shows
	 * without a count.
	 */
	private Map archiveCounts = new HashMap();
	/**
	 * -1 means unknown and keeps the total line hidden.
	 */
	private int totalCount = -1;
	/**
	 * Formats in the device's default time zone, so the month a post falls in follows that zone.
	 */
	private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

	public ArchiveListAdapter(Context context, Cursor cursor, String tag) {
		this.context = context;
		this.tag = tag;
	}

	public List getPosts() {
		return posts;
	}

	public void setPosts(JSONArray array) {
		posts.clear();
		ids.clear();
		addPosts(array);
	}

	/**
	 * Posts already listed are skipped: a short cached page is completed by a server page from
	 * the same cursor, which holds them again.
	 */
	public void addPosts(JSONArray array) {
		// A null array adds nothing but still triggers notifyDataSetChanged.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject post = array.optJSONObject(i);
			if (post != null && ids.add(post.optLong("id"))) {
				posts.add(post);
			}
		}
		notifyDataSetChanged();
	}

	public void setArchiveCounts(Map counts) {
		// No notifyDataSetChanged here or in setTotalCount: the new values show when rows are next
		// bound.
		archiveCounts = counts;
	}

	public void setTotalCount(int count) {
		totalCount = count;
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((JSONObject) posts.get(position)).optLong("id");
	}

	private String monthOf(int position) {
		return monthFormat.format(new Date(((JSONObject) posts.get(position)).optLong("publishTime")));
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.archive_item, parent, false);
			// The listener is set once per inflated row; recycled rows keep it and only their tag
			// changes below.
			row.setOnClickListener(this);
		}
		JSONObject post = (JSONObject) posts.get(position);
		row.setTag(post);

		TextView total = (TextView) row.findViewById(R.id.archive_total);
		// Only row 0 of a tag list shows the total, and only once setTotalCount has given a value
		// of 0 or more.
		total.setVisibility(position == 0 && !TextUtils.isEmpty(tag) && totalCount >= 0 ? View.VISIBLE : View.GONE);
		total.setText(context.getString(R.string.archive_total, totalCount));

		String month = monthOf(position);
		TextView header = (TextView) row.findViewById(R.id.archive_month);
		// A header shows on row 0 and wherever the month differs from the row above. With months
		// A, A, B the headers fall on rows 0 and 2, so grouping relies on the list being sorted by
		// time.
		header.setVisibility(position == 0 || !month.equals(monthOf(position - 1)) ? View.VISIBLE : View.GONE);
		Object count = archiveCounts.get(month);
		header.setText(count == null ? month : context.getString(R.string.archive_month, month, count));

		String text = post.optString("title");
		if (TextUtils.isEmpty(text)) {
			text = post.optString("digest");
			if (TextUtils.isEmpty(text)) {
				text = post.optString("content");
			}
			// Only untitled posts are stripped of HTML and cut. U+FFFC, the placeholder Html
			// leaves for images, becomes a space, and a 50-character digest shows as its first 40
			// characters plus an ellipsis.
			text = Html.fromHtml(text).toString().replace('\uFFFC', ' ').trim();
			if (text.length() > 40) {
				text = text.substring(0, 40) + "…";
			}
		}
		((TextView) row.findViewById(R.id.archive_title)).setText(text);

		ImageView photo = (ImageView) row.findViewById(R.id.archive_photo);
		JSONArray photoLinks = null;
		try {
			// photoLinks is a JSON array stored as a string; a missing key or unparsable text
			// leaves it null and the photo hidden.
			photoLinks = new JSONArray(post.getString("photoLinks"));
		} catch (Exception e) {
			// no photos
		}
		if (photoLinks != null && photoLinks.length() > 0) {
			// Visibility is set on both branches because recycled rows carry the previous post's
			// state.
			photo.setVisibility(View.VISIBLE);
			UAppApplication.getInstance().getImageLoader().displayImage(photoLinks.optJSONObject(0).optString("orign"), photo);
		} else {
			photo.setVisibility(View.GONE);
		}
		return row;
	}

	@Override
	public void onClick(View row) {
		Intent intent = new Intent(context, PostActivity.class);
		intent.putExtra("postId", ((JSONObject) row.getTag()).optLong("id"));
		if (!TextUtils.isEmpty(tag)) {
			intent.putExtra("tagName", tag);
		}
		context.startActivity(intent);
	}
}
