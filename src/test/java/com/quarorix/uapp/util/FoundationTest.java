package com.quarorix.uapp.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.quarorix.uapp.TestSupport;
import com.quarorix.uapp.dao.*;
import com.quarorix.uapp.http.ApiResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    /** Issue 3: the start opens the cache database and schedules the new-post check. */
    @Test
    public void startOpensDatabaseAndSchedulesNewPostCheck() {
        assertTrue(ArchiveDbHelper.getDatabase().isOpen());
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent intent = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.quarorix.uapp.service.NewCountReceiver", intent.getComponent().getClassName());
        assertEquals("902514", intent.getStringExtra("blogId"));
        assertEquals("UApp", intent.getStringExtra("nickName"));
    }

    /** The cache calls SaveArchivesRunnable and LoadLocalArchivesTask make, with their clauses. */
    @Test
    public void cacheRoundTrip() {
        DaoSession s = ArchiveDbHelper.getDaoSession();
        ArchiveItemDao archive = s.getArchiveItemDao();
        TagItemDao tags = s.getTagItemDao();
        String date = ArchiveItemDao.Properties.Date.columnName, counts = " where " + ArchiveItemDao.Properties.PostId.columnName + " = 0";
        archive.insertOrReplace(new PostItem(0l, "[]", 0l));
        archive.insertOrReplace(new PostItem(1l, "old", 100l));
        archive.insertOrReplace(new PostItem(1l, "a", 100l));
        archive.insertOrReplace(new PostItem(2l, "b", 200l));
        tags.insert(new TagItem(null, 1, "a", 100, "x"));
        tags.insert(new TagItem(null, 2, "b", 200, "y"));
        assertEquals("[]", ((PostItem) ArchiveDbHelper.queryWhere(archive, counts).get(0)).getItemJson());
        List page = ArchiveDbHelper.queryWhereWithArgs(archive, " where " + date + " > 0 order by " + date + " desc LIMIT 30 OFFSET 0", new String[]{});
        assertEquals(2, page.size());
        assertEquals("b", ((PostItem) page.get(0)).getItemJson());
        assertEquals("a", ((PostItem) page.get(1)).getItemJson());
        ArchiveDbHelper.getDatabase().delete("TAGITEM", TagItemDao.Properties.Tag.columnName + " = ? ", new String[]{"x"});
        List<TagItem> left = tags.loadAll();
        assertEquals(1, left.size());
        assertEquals("y", left.get(0).getTag());
        ArchiveDbHelper.deleteAll(archive);
        assertTrue(ArchiveDbHelper.queryWhere(archive, counts).isEmpty());
    }

    /** A JSON answer (POST form) reaches onSuccess; a 404 (GET) and a refused connection onFailure. */
    @Test
    public void apiClientAnswersAndFailures() throws Exception {
        final Object[] got = new Object[3];
        HttpServer server = TestSupport.startServer();
        try {
            ApiClient.post("newpostcount.api", new RequestParams("timestamp", "1798027200000"), handler(got, 0), false);
            ApiClient.request("nothing.api", null, handler(got, 1));
            TestSupport.idleUntil(() -> got[0] != null && got[1] != null, 10000);
        } finally {
            server.stop(0);
        }
        ApiClient.request("publicPosts.api", null, handler(got, 2));
        TestSupport.idleUntil(() -> got[2] != null, 10000);
        assertEquals(1, ((JSONObject) got[0]).getJSONObject("response").getInt("count"));
        assertEquals(404, got[1]);
        assertEquals(0, got[2]);
    }

    private static ApiResponseHandler handler(final Object[] got, final int i) {
        return new ApiResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject response) {
                got[i] = response;
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable t) {
                got[i] = status;
            }
        };
    }
}
