/*
 * Tests the archive and tag lists. Each test starts the stub server itself, or stops it to
 * simulate an outage, and @After stops whatever server the field last holds. Rows are built fresh
 * from the fragment's adapter. Paging is triggered by feeding the pull list the scroll callbacks
 * of a list that shows its last row.
 */
package com.quarorix.uapp.archive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarorix.uapp.TestSupport;
import com.quarorix.uapp.activity.ArchiveActivity;
import com.quarorix.uapp.activity.IndexActivity;
import com.quarorix.uapp.dao.TagItem;
import com.quarorix.uapp.util.ArchiveDbHelper;
import com.quarorix.uapp902514.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArchiveListTest {
    HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    ArchiveFragment openArchive() {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        a.switchTo(1);
        // Idles once so that the section's fragment is added before it is looked up by tag.
        shadowOf(a.getMainLooper()).idle();
        return (ArchiveFragment) a.getSupportFragmentManager().findFragmentByTag("uapp-fragment-1");
    }

    /** The tag's list, opened from the tags section of the posts that the start cached. */
    ArchiveFragment openTag(String tag) throws Exception {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The tags section lists the tags of cached posts, so the first page of posts must be in
        // before it is opened.
        assertTrue(TestSupport.idleUntil(() -> ArchiveDbHelper.getDaoSession().getPostItemDao().count() > 0, 20000));
        ArchiveActivity list = TestSupport.openTag(a, tag);
        return (ArchiveFragment) list.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static View row(ArchiveFragment f, int i) {
        // A null convertView makes the adapter inflate a new row, so the result shows the data
        // rather than the on-screen row.
        return f.adapter.getView(i, null, f.pullListView.getRefreshableView());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void scrollToEnd(ArchiveFragment f) {
        AbsListView list = f.pullListView.getRefreshableView();
        int n = list.getAdapter().getCount();
        // First visible 0, visible count n, total n: the last row counts as on screen, and the
        // idle state change that follows lets the list act on reaching the end.
        f.pullListView.onScroll(list, 0, n, n);
        f.pullListView.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static long archiveRows() {
        return ArchiveDbHelper.getDaoSession().getArchiveItemDao().count();
    }

    @Test
    public void archiveFromServerThenCacheByMonthPagingToShortPage() throws Exception {
        server = TestSupport.startServer();
        final ArchiveFragment f = openArchive();
        // The first page: 30 rows in the adapter while the archive table holds 31.
        assertTrue(TestSupport.idleUntil(() -> f.adapter.getCount() == 30 && archiveRows() == 31, 20000));
        // Rows 0 to 13 share December's header with a count of 14, so row 13 hides its header and
        // row 14 opens November, which counts 12.
        assertEquals("2026-12（14 篇）", text(row(f, 0), R.id.archive_month));
        assertEquals(View.GONE, row(f, 13).findViewById(R.id.archive_month).getVisibility());
        assertEquals("2026-11（12 篇）", text(row(f, 14), R.id.archive_month));
        assertEquals("Note 27", text(row(f, 0), R.id.archive_title));
        View footer = f.pullListView.findViewById(R.id.archive_footer);
        assertEquals(View.VISIBLE, footer.getVisibility());

        scrollToEnd(f);
        // The second page adds only 6 rows, to 36, which marks the end and hides the footer.
        assertTrue(TestSupport.idleUntil(() -> f.adapter.getCount() == 36 && archiveRows() == 37, 20000));
        assertTrue(f.endReached);
        assertEquals(View.GONE, footer.getVisibility());

        // Second open with the server down: the first page comes from the cache.
        server.stop(0);
        final ArchiveFragment g = openArchive();
        assertTrue(TestSupport.idleUntil(() -> g.adapter.getCount() == 30, 20000));
        assertEquals("2026-12（14 篇）", text(row(g, 0), R.id.archive_month));
        // The short cached page is completed from the server with the same cursor: no post twice.
        server = TestSupport.startServer();
        // The restarted server listens on a new port, and the stored setting now points there.
        scrollToEnd(g);
        // The cursor reaching 90 marks the request as done, and the list then ends at 36 rows, the
        // same count as from the server alone.
        assertTrue(TestSupport.idleUntil(() -> g.offset == 90, 20000));
        assertEquals(36, g.adapter.getCount());
        assertTrue(g.endReached);
    }

    /** Opened with an empty cache and the server down: no loading view or footer stays, paging may be tried again. */
    @Test
    public void failedFirstLoadClearsLoading() throws Exception {
        server = TestSupport.startServer();
        // Stopping right after starting leaves the stored base URL pointing at a port with nothing
        // listening.
        server.stop(0);
        final ArchiveFragment f = openArchive();
        assertTrue(TestSupport.idleUntil(() -> f.loadingView.getVisibility() == View.GONE, 20000));
        assertEquals(View.GONE, f.pullListView.findViewById(R.id.archive_footer).getVisibility());
        assertFalse(f.loading);
    }

    /**
     * The list the recreated start restores is replaced when the section shows again: its footer
     * leaves the window's pre-draw pass, the new list's footer is in it.
     */
    @Test
    public void replacedListFooterLeavesTheWindow() throws Exception {
        server = TestSupport.startServer();
        // Keeps the controller so that the same activity can be recreated, as on a configuration
        // change.
        ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
        c.get().switchTo(1);
        shadowOf(c.get().getMainLooper()).idle();
        IndexActivity a = c.recreate().get();
        View old = footer(a);
        a.switchTo(1);
        View now = footer(a);
        assertNull(old.getWindowToken());
        // Each spinner is set to the opposite of its footer's visibility, so both start out of
        // step.
        for (View footer : new View[] {old, now}) {
            spinner(footer).setVisibility(footer.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
        // Only listeners still in the window run: the new footer's listener resyncs its spinner,
        // while the old one stays out of step.
        a.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        assertNotEquals(old.getVisibility() == View.VISIBLE, spinner(old).getVisibility() == View.VISIBLE);
        assertEquals(now.getVisibility() == View.VISIBLE, spinner(now).getVisibility() == View.VISIBLE);
    }

    /** The archive section's footer, its list scrolled to the end so that it is on screen. */
    static View footer(IndexActivity a) throws InterruptedException {
        shadowOf(a.getMainLooper()).idle();
        ArchiveFragment f = (ArchiveFragment) a.getSupportFragmentManager().findFragmentByTag("uapp-fragment-1");
        ListView list = f.pullListView.getRefreshableView();
        assertTrue(TestSupport.idleUntil(() -> f.adapter.getCount() == 30 && list.getChildCount() > 0, 20000));
        // Twenty scrolls of 400 px, 8000 px in all, carry the 30-row list down to its footer.
        for (int i = 0; i < 20; i++) list.scrollListBy(400);
        View footer = list.findViewById(R.id.archive_footer);
        // A non-null window token proves that the footer is attached at this point.
        assertNotNull(footer.getWindowToken());
        return footer;
    }

    static View spinner(View footer) {
        return ((ViewGroup) footer).getChildAt(0);
    }

    @Test
    public void tagListCachesOnlyItsRowsShowsCountOrEmptyView() throws Exception {
        server = TestSupport.startServer();
        final ArchiveFragment f = openTag("music");
        assertTrue(TestSupport.idleUntil(() -> f.adapter.getCount() == 5
                && ArchiveDbHelper.getDaoSession().getTagItemDao().count() == 5, 20000));
        assertEquals("music", text(f.getView(), R.id.title_text));
        // Only the first row carries the total.
        assertEquals("共 5 篇文章", text(row(f, 0), R.id.archive_total));
        assertEquals(View.GONE, row(f, 1).findViewById(R.id.archive_total).getVisibility());
        assertEquals(5, ArchiveDbHelper.queryWhereWithArgs(ArchiveDbHelper.getDaoSession().getTagItemDao(),
                " where TAG = ?", new String[]{"music"}).size());
        // Tag pages are cached apart from the archive table, which stays empty.
        assertEquals(0, archiveRows());

        // A tag cached from a post the blog has since removed: the server has no posts for it.
        ArchiveDbHelper.getDaoSession().getTagItemDao().insert(new TagItem(null, 1, "{\"tag\":\"retired\"}", 1, "retired"));
        // Inserted directly, the tag reaches the tags section although no fetched post carries it.
        final ArchiveFragment e = openTag("retired");
        assertTrue(TestSupport.idleUntil(() -> e.loadingView.getVisibility() == View.GONE, 20000));
        // The list's empty view, with its placeholder text, is what shows when no rows come back.
        View empty = e.pullListView.getRefreshableView().getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无文章", text(empty, R.id.placeholder));
    }
}
