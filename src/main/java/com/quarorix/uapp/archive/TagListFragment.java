/*
 * Builds the tag list by reading the JSON of every cached post straight from SQLite across the
 * post, archive and tag tables. It splits each post's tag field and feeds the sorted distinct
 * names to an ArrayAdapter. A tap passes the chosen name to ArchiveActivity as tagName. The list
 * is rebuilt when the view is created and each time the fragment is shown again.
 */
package com.quarorix.uapp.archive;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.quarorix.uapp.activity.ArchiveActivity;
import com.quarorix.uapp.dao.DaoSession;
import com.quarorix.uapp.listener.MenuToggleListener;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp.util.ArchiveDbHelper;
import com.quarorix.uapp902514.R;

import java.util.Set;
import java.util.TreeSet;

import de.greenrobot.dao.AbstractDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the tags of the cached posts; a tap opens the tag's post list in ArchiveActivity.
 */
public class TagListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Holds tag Strings; loadTags replaces its whole content.
     */
    private ArrayAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.tag_list, container, false);
        AppUtils.setupMenuTitleBar(fragmentView, getString(R.string.menu_tags), null, new MenuToggleListener((SlidingFragmentActivity) getActivity()), null);
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1);
        ListView listView = (ListView) fragmentView.findViewById(R.id.tag_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadTags();
        return fragmentView;
    }

    // Posts are cached while the app runs, so the tags are read again each time the section shows.
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadTags();
        }
    }

    /**
     * Collects the distinct entries of the comma-separated tag field of the posts in the three
     * cache tables, sorted.
     */
    private void loadTags() {
        // The TreeSet drops duplicates across posts and tables and sorts by String natural order,
        // which is case-sensitive, so "Zoo" comes before "apple".
        Set tags = new TreeSet();
        DaoSession session = ArchiveDbHelper.getDaoSession();
        // The tables are queried by name through the raw database, not through the DAOs' entity
        // mapping. All three tables have ITEM_JSON and DATE columns.
        AbstractDao[] daos = {session.getPostItemDao(), session.getArchiveItemDao(), session.getTagItemDao()};
        for (AbstractDao dao : daos) {
            // DATE > 0 leaves out the archive-count row.
            Cursor cursor = ArchiveDbHelper.getDatabase().query(dao.getTablename(), new String[]{"ITEM_JSON"}, "DATE > 0", null, null, null, null);
            while (cursor.moveToNext()) {
                try {
                    // A post without a tag gives "", which splits to one empty entry that is
                    // skipped. For example, " a, b ,,c" yields a, b and c.
                    for (String tag : new JSONObject(cursor.getString(0)).optString("tag").split(",")) {
                        if (tag.trim().length() > 0) {
                            tags.add(tag.trim());
                        }
                    }
                } catch (JSONException e) {
                    // A row with broken JSON is skipped, and the rest of the cursor is still read.
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        // Cleared before adding, so a reload replaces the list rather than appending to it.
        // ArrayAdapter.addAll needs API level 11.
        adapter.clear();
        adapter.addAll(tags);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ArchiveActivity.class);
        // position indexes the adapter's sorted list.
        intent.putExtra("tagName", (String) adapter.getItem(position));
        startActivity(intent);
    }
}
