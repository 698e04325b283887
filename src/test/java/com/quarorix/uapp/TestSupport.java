/*
 * Collects the helpers the tests share. startServer has to run before any activity is built,
 * because it stores the API base URL setting. idleUntil then pumps the main looper while work on
 * other threads runs in real time. The open helpers drive the app's own screens and build each
 * started activity from the intent its parent recorded.
 */
package com.quarorix.uapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quarorix.uapp.activity.ArchiveActivity;
import com.quarorix.uapp.activity.IndexActivity;
import com.quarorix.uapp.activity.PostActivity;
import com.quarorix.uapp.util.ArchiveDbHelper;
import com.quarorix.uapp.widget.PullToRefreshViewPager;
import com.quarorix.uapp902514.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests and the start: the stub blog server, waiting on the main looper, taps and
 * shown images, and the app's own ways to a post page or a tag list.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts stubs/server on a free localhost port and points the app's API setting at it. */
    public static HttpServer startServer() throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs don't collide.
        HttpServer httpServer = server.StubServer.start(0, new File("stubs/server"));
        String base = "http://localhost:" + httpServer.getAddress().getPort() + "/";
        // commit() writes synchronously, so the setting is stored before this method returns.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("api_base_url", base).commit();
        return httpServer;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Runs every main-looper task that is due; other threads keep running meanwhile, which
            // is why a short sleep follows each failed check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // The condition is checked before the deadline, so a zero timeout still gives at least
            // one idle pass; the tests call idleUntil(() -> false, 0) just to flush the looper.
            if (System.currentTimeMillis() > deadline) return false;
            Thread.sleep(20);
        }
    }

    /** A tap by touch, for the controls that listen to touches rather than clicks. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one downTime, 50 ms apart, at point (1, 1) of the view, with no meta
        // keys.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The drawable resource an image view shows. */
    public static int resId(View image) {
        // The cast requires an ImageView, and the answer comes from the drawable as Robolectric
        // saw it created from a resource.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** From the start, the archive section's row at that position tapped: the PostActivity it starts. */
    public static PostActivity openPost(int row) throws InterruptedException {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.switchTo(1);
        // The test fails here unless the archive table reaches 31 rows within 20 seconds.
        assertTrue(idleUntil(() -> ArchiveDbHelper.getDaoSession().getArchiveItemDao().count() == 31, 20000));
        // The row is taken from the wrapped adapter below, which skips the list's header views, so
        // row 0 is the first archive entry; clicking it only records the started intent.
        ListView list = ((PullToRefreshListView) index.findViewById(R.id.card_listview)).getRefreshableView();
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list).performClick();
        return Robolectric.buildActivity(PostActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
    }

    /** The view of the post page at that position of the activity's pager, brought on screen; -1: the page shown. */
    public static View page(FragmentActivity activity, int position) {
        ViewPager pager = ((PullToRefreshViewPager) activity.findViewById(R.id.post_pager)).getRefreshableView();
        // A negative position leaves the pager where it is; otherwise the page is selected without
        // animation and the looper idled so that its fragment view exists.
        if (position >= 0) {
            pager.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** The tags section's row of that tag tapped: the ArchiveActivity it starts. */
    public static ArchiveActivity openTag(IndexActivity index, String tag) {
        index.switchTo(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) index.findViewById(R.id.tag_list);
        // The scan below has no bound, so the tag must be among the list's items.
        int row = 0;
        while (!tag.equals(list.getAdapter().getItem(row))) row++;
        shadowOf(list).performItemClick(row);
        return Robolectric.buildActivity(ArchiveActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
    }
}
