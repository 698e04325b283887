/*
 * Writes one server page of archive posts into the local database off the main thread, reading the
 * fragment's fromTimestamp and tag. A first-page save clears older rows: the whole ArchiveItem
 * table for the untagged list, or only this tag's rows in TAGITEM. Untagged replies also keep the
 * archive counts row, and each post is stored as its JSON with its id and publish time.
 */
package com.quarorix.uapp.archive;

import android.text.TextUtils;

import com.quarorix.uapp.dao.PostItem;
import com.quarorix.uapp.dao.TagItem;
import com.quarorix.uapp.dao.TagItemDao;
import com.quarorix.uapp.util.ArchiveDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SaveArchivesRunnable implements Runnable {
    final JSONObject response;
    final JSONArray posts;
    final ArchiveResponseHandler handler;

    SaveArchivesRunnable(ArchiveResponseHandler handler, JSONObject responseJson, JSONArray postArray) {
        this.handler = handler;
        this.response = responseJson;
        this.posts = postArray;
    }

    @Override
    public void run() {
        // Appended pages add to the stored rows instead of replacing them.
        if (!this.handler.fragment.fromTimestamp) {
            if (TextUtils.isEmpty(handler.fragment.tag)) {
                ArchiveDbHelper.deleteAll(ArchiveDbHelper.getDaoSession().getArchiveItemDao());
            } else {
                String whereClause = TagItemDao.Properties.Tag.columnName + " = ? ";
                String[] params = new String[]{handler.fragment.tag};
                // The tag is bound as an argument, so only that tag's rows are deleted.
                ArchiveDbHelper.getDatabase().delete("TAGITEM", whereClause, params);
            }
        }
        if (TextUtils.isEmpty(handler.fragment.tag) && response.has("archives")) {
            try {
                // Untagged lists only: with id and time both 0, this is the row LoadLocalArchivesTask finds by postId
                // 0, and its date > 0 filter keeps it out of post pages.
                PostItem archiveCountItem = new PostItem(0L, response.getString("archives"), 0L);
                ArchiveDbHelper.getDaoSession().getArchiveItemDao().insertOrReplace(archiveCountItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < posts.length(); i++) {
            try {
                if (posts.get(i) != null && !posts.get(i).equals(JSONObject.NULL)) {
                    JSONObject postJson = (JSONObject) posts.get(i);
                    // Posts whose valid field is 32 are not stored; a missing field throws, and
                    // only that post is skipped.
                    if (postJson.getInt("valid") != 32) {
                        PostItem item = new PostItem(postJson.getLong("id"), postJson.toString(), postJson.getLong("publishTime"));
                        // Tag rows use plain insert; untagged rows use insertOrReplace, so a row
                        // with the same key is overwritten.
                        if (!TextUtils.isEmpty(handler.fragment.tag)) {
                            TagItem tagItem = new TagItem(null, postJson.getLong("id"), postJson.toString(), postJson.getLong("publishTime"), handler.fragment.tag);
                            ArchiveDbHelper.getDaoSession().getTagItemDao().insert(tagItem);
                        } else {
                            ArchiveDbHelper.getDaoSession().getArchiveItemDao().insertOrReplace(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
