/*
 * Tests the posts pager, both in the start's posts section and in PostActivity. The stub server's
 * posts arrive ten at a time, 36 in all, so page counts go 10, 20, 30, 36. Pages are moved without
 * animation and the looper idled, pulls are dispatched as real touch sequences, and each step
 * waits on the adapter or the post cache.
 */
package com.quarorix.uapp.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.quarorix.uapp.TestSupport;
import com.quarorix.uapp.activity.IndexActivity;
import com.quarorix.uapp.util.ArchiveDbHelper;
import com.quarorix.uapp.widget.ScrollViewExtend;
import com.quarorix.uapp902514.R;
import com.sun.net.httpserver.HttpServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PostPagerTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static long cached() {
        return ArchiveDbHelper.getDaoSession().getPostItemDao().count();
    }

    /** The posts section as the app opens it, once its first page is in. */
    private static PostPagerFragment index() throws Exception {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PostPagerFragment pager = (PostPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("uapp-fragment-0");
        assertTrue(TestSupport.idleUntil(() -> pager.pagerAdapter.getCount() == 10, 20000));
        return pager;
    }

    private static PostFragment page(PostPagerFragment pager, int position) {
        pager.viewPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the fragment the adapter holds for that position, once the looper has created
        // its view.
        return (PostFragment) pager.pagerAdapter.instantiateItem(pager.viewPager, position);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(PostFragment page, int id) {
        return text(page.getView().findViewById(id));
    }

    /** The pager comes to rest on the page: a drag that ends where it began. */
    private static void settle(PostPagerFragment pager, int position) {
        pager.viewPager.setCurrentItem(position, false);
        // A fake drag with no movement ends on the same page, so the pager's listeners see a drag
        // settle there as after a real swipe.
        pager.viewPager.beginFakeDrag();
        pager.viewPager.endFakeDrag();
    }

    /** A sideways pull by dx pixels, by touch. */
    private static void pull(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dx/10 each, 10 ms apart, then the lift at the full distance 120 ms after
        // the press; with dx = -300 the moves go 30 px at a time to the left.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** The pager of the PostActivity that the archive section's row at that position opens. */
    private static PostPagerFragment openPost(int row) throws Exception {
        return (PostPagerFragment) TestSupport.openPost(row).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void showsTheDownloadedPostsFromTheCache() throws Exception {
        PostPagerFragment pager = index();
        assertEquals(10, cached());
        assertEquals("Note 27", text(page(pager, 0), R.id.title_text));
        // On the start page both ends can be pulled.
        assertEquals(Mode.BOTH, pager.pullViewPager.getMode());
        page(pager, 1);
        View toFirst = pager.getView().findViewById(R.id.post_to_first);
        // The back-to-first control appears once the pager is off the first page.
        assertEquals(View.VISIBLE, toFirst.getVisibility());
        toFirst.performClick();
        assertEquals(0, pager.viewPager.getCurrentItem());
    }

    @Test
    public void fourPagesBeforeTheEndLoadsTheNextTenUntilTheEnd() throws Exception {
        PostPagerFragment pager = index();
        // At page 6 of 10, four remain, which triggers the next ten for 20 pages; likewise 16 of
        // 20 gives 30, and 26 of 30 gives the last 6, 36 in all.
        settle(pager, 6);
        assertTrue(TestSupport.idleUntil(() -> pager.pagerAdapter.getCount() == 20, 20000));
        settle(pager, 16);
        assertTrue(TestSupport.idleUntil(() -> pager.pagerAdapter.getCount() == 30, 20000));
        settle(pager, 26);
        assertTrue(TestSupport.idleUntil(() -> pager.pagerAdapter.getCount() == 36, 20000));
        // With no more posts, only the start pull, which refreshes, stays.
        assertEquals(Mode.PULL_FROM_START, pager.pullViewPager.getMode());
    }

    @Test
    public void pullFromTheEndLoadsMoreAndFromTheStartReplacesTheCache() throws Exception {
        PostPagerFragment pager = index();
        page(pager, 9);
        // A leftward pull on the last page loads the next ten into the cache.
        pull(pager.pullViewPager, -300);
        assertTrue(TestSupport.idleUntil(() -> cached() == 20, 20000));
        page(pager, 0);
        // A rightward pull on the first page refreshes: the cache goes back to the newest ten, and
        // the adapter follows.
        pull(pager.pullViewPager, 300);
        assertTrue(TestSupport.idleUntil(() -> cached() == 10, 20000));
        assertEquals(10, pager.pagerAdapter.getCount());
    }

    /** Taps the row of the title bar's menu that bears that label. */
    private static void menuItem(PostPagerFragment pager, String label) {
        // The popup is found as the latest one Robolectric recorded, and every TextView row with
        // the label is clicked, not just the first.
        pager.getView().findViewById(R.id.title_right).performClick();
        ViewGroup items = (ViewGroup) shadowOf(pager.getActivity().getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.action_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof TextView && text(items.getChildAt(i)).equals(label)) items.getChildAt(i).performClick();
        }
    }

    @Test
    public void shareMenuCopiesTheLinkAndOpensItInABrowser() throws Exception {
        PostPagerFragment pager = index();
        menuItem(pager, "复制链接");
        ClipboardManager clipboard = pager.getActivity().getSystemService(ClipboardManager.class);
        assertEquals("http://demo.quarorix.com/post/40c", clipboard.getPrimaryClip().getItemAt(0).getText());
        menuItem(pager, "浏览器打开");
        Intent browser = shadowOf(pager.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://demo.quarorix.com/post/40c", browser.getDataString());
        // The selector limits the view intent to apps in the browser category.
        assertEquals(Intent.ACTION_MAIN, browser.getSelector().getAction());
        assertEquals(Collections.singleton(Intent.CATEGORY_APP_BROWSER), browser.getSelector().getCategories());
    }

    @Test
    public void postActivityOpensOnThePostAndLoadsOlderOnes() throws Exception {
        PostPagerFragment pager = openPost(23);
        // The pager opens on post 1013, which archive row 23 leads to.
        assertEquals("1013", ((PostFragment) pager.pagerAdapter.instantiateItem(pager.viewPager, pager.viewPager.getCurrentItem())).postId);
        // Opened from a post, the pager offers only the end pull.
        assertEquals(Mode.PULL_FROM_END, pager.pullViewPager.getMode());
        page(pager, 29);
        pull(pager.pullViewPager, -300);
        // Six more posts reach the end at 36, after which no pull is left.
        assertTrue(TestSupport.idleUntil(() -> pager.pagerAdapter.getCount() == 36, 20000));
        assertEquals(Mode.DISABLED, pager.pullViewPager.getMode());
        // The title bar's left control finishes PostActivity.
        pager.getView().findViewById(R.id.title_left).performClick();
        assertTrue(pager.getActivity().isFinishing());
    }

    @Test
    public void eachPostTypeBindsItsViews() throws Exception {
        PostPagerFragment pager = openPost(27);
        // Positions 27, 16, 23, 12, 2, 20 and 8 of this pager hold the audio, video, photo,
        // cropped-photo, question, anonymous question and reblog posts.
        PostFragment audio = page(pager, 27);
        assertEquals("Morning Tone", text(audio, R.id.song_name_text));
        assertEquals("The Sines", text(audio, R.id.artist_name_text));
        // The audio control starts on its play drawable.
        assertEquals(R.drawable.dashboard_audio_play, TestSupport.resId(audio.playImage));

        PostFragment video = page(pager, 16);
        String url = "http://video.quarorix.com/v/1020.mp4";
        // Robolectric's media player needs the source registered before it can be prepared; this
        // one gets a 1000 ms duration and zero preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Tapped by touch, since this control reacts to touches.
        TestSupport.tap(video.getView().findViewById(R.id.video_action));
        // The wait view stays attached while the player prepares, and the idle that follows runs
        // the prepared callback that removes it.
        assertTrue(video.scanWaitView.getParent() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, video.scanWaitView.getParent());
        assertEquals(View.GONE, video.videoPlayButton.getVisibility());

        ViewGroup photos = (ViewGroup) page(pager, 23).getView().findViewById(R.id.image_container_layout);
        assertEquals(3, photos.getChildCount());
        // In the three-photo post only the second photo carries the GIF overlay.
        assertEquals(View.GONE, photos.getChildAt(0).findViewById(R.id.gif_overlay).getVisibility());
        assertEquals(View.VISIBLE, photos.getChildAt(1).findViewById(R.id.gif_overlay).getVisibility());
        assertEquals(View.VISIBLE, page(pager, 12).getView().findViewById(R.id.crop_photo_tips).getVisibility());

        PostFragment question = page(pager, 2);
        assertEquals("Where was the harbour photo taken?", text(question, R.id.question_text));
        assertEquals("Reader", text(question, R.id.questioner_blog_name));
        // A named questioner's block is clickable; the anonymous one shows a fixed label and is
        // not.
        assertTrue(question.getView().findViewById(R.id.question_blog_layout).isClickable());
        PostFragment anonymous = page(pager, 20);
        assertEquals("匿名提问", text(anonymous, R.id.questioner_blog_name));
        assertEquals(false, anonymous.getView().findViewById(R.id.question_blog_layout).isClickable());

        PostFragment reblog = page(pager, 8);
        assertEquals("Found on a friend's blog", text(reblog, R.id.title_text));
        // A reblog names both the blog it came from and its origin in the blog-name line.
        assertEquals("转载自 Friend 来源 Origin", text(reblog, R.id.blog_name));
        ViewGroup tags = (ViewGroup) ((ViewGroup) reblog.getView().findViewById(R.id.dashboard_tag_layout)).getChildAt(0);
        assertEquals("#daily", text(tags.getChildAt(0)));
        // Clicking a tag starts an activity with the tag name, without its #, as tagName.
        tags.getChildAt(0).performClick();
        assertEquals("daily", shadowOf(pager.getActivity()).getNextStartedActivity().getStringExtra("tagName"));
        // Every post type's content sits in a ScrollViewExtend.
        for (int position : new int[] {27, 16, 23, 2, 8}) {
            // the support library wraps the fragment's view in a frame
            assertTrue(((ViewGroup) page(pager, position).getView()).getChildAt(0) instanceof ScrollViewExtend);
        }
    }
}
