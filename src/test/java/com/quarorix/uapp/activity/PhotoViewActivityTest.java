/*
 * Tests the photo viewer opened from post pages. Each test opens a post through the archive
 * section, finds a photo by its index tag, clicks it, and builds the viewer from the intent the
 * post activity recorded. Images and EXIF data arrive from the stub server on other threads, so
 * checks on them wait with idleUntil.
 */
package com.quarorix.uapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorix.uapp.TestSupport;
import com.quarorix.uapp902514.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    HttpServer server;
    String base;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Kept to form the server URLs that keys of the EXIF cache are built from.
        base = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A photo tap on the multi-photo post's page opens the viewer there, from the image's place on
     * screen, with its dots; paging moves them; back on that photo fades out before it finishes.
     */
    @Test
    public void tappedPhotoShowsWithDotsPagesAndFadesOutOnBack() throws Exception {
        // Archive row 23 opens the post with three photos; index 2 picks the last.
        PostActivity post = TestSupport.openPost(23);
        View source = photo(TestSupport.page(post, -1), 2);
        int[] at = new int[2];
        source.getLocationOnScreen(at);
        // Rect takes left, top, right, bottom, so it spans the photo's screen position plus its
        // size; the viewer must have received exactly this.
        Rect onScreen = new Rect(at[0], at[1], at[0] + source.getWidth(), at[1] + source.getHeight());
        PhotoViewActivity a = tap(post, source);
        assertEquals(onScreen, a.originalRect);
        assertEquals(2, a.pager.getCurrentItem());
        assertTrue(TestSupport.idleUntil(() -> shown(a, 2), 10000));
        assertEquals(View.VISIBLE, a.blackMask.getVisibility());
        // The post's own photo is hidden while the viewer shows it in its place.
        assertEquals(View.INVISIBLE, source.getVisibility());
        assertEquals(View.VISIBLE, a.navigationLayout.getVisibility());
        assertDots(a, 2);
        a.pager.setCurrentItem(0);
        assertTrue(TestSupport.idleUntil(() -> shown(a, 0), 10000));
        assertDots(a, 0);
        a.pager.setCurrentItem(2);
        // Back only starts the closing: isFinishing is first false and turns true later, hence the
        // wait.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertTrue(TestSupport.idleUntil(() -> a.isFinishing(), 5000));
        // Once finished, the mask is put away and the source photo is visible again.
        assertEquals(View.INVISIBLE, a.blackMask.getVisibility());
        assertEquals(View.VISIBLE, source.getVisibility());
    }

    /** The back control shows once the server says the EXIF is valid and opens the filled panel. */
    @Test
    public void exifFillsPanelAndInvalidHidesBack() throws Exception {
        PostActivity post = TestSupport.openPost(23);
        PhotoViewActivity a = tap(post, photo(TestSupport.page(post, -1), 0));
        // The back control waits on the EXIF response for photo 0.
        assertTrue(TestSupport.idleUntil(() -> a.backButton.getVisibility() == View.VISIBLE, 10000));
        a.backButton.performClick();
        assertEquals(View.VISIBLE, a.exifPanel.getVisibility());
        assertEquals("Canon EOS 5D Mark III", ((TextView) a.findViewById(R.id.view_exif_modle)).getText().toString());
        assertEquals("EF50mm f/1.8 STM", ((TextView) a.findViewById(R.id.view_exif_lens)).getText().toString());
        a.pager.setCurrentItem(2);
        // Waits for photo3's cache entry, then pumps another 100 ms so that the viewer can apply
        // the result before the control is checked.
        assertTrue(TestSupport.idleUntil(() -> PhotoViewActivity.exifCache.get(base + "files/photo3.png") != null, 10000));
        TestSupport.idleUntil(() -> false, 100);
        assertEquals(View.GONE, a.backButton.getVisibility());
    }

    /** A protected photo shows its author's notice instead of the menu; the menu's save writes the file. */
    @Test
    public void longPressSavesUnlessProtected() throws Exception {
        // Archive row 5 opens a protected post.
        PostActivity post = TestSupport.openPost(5);
        PhotoViewActivity a = tap(post, photo(TestSupport.page(post, -1), 0));
        assertTrue(TestSupport.idleUntil(() -> shown(a, 0), 10000));
        image(a, 0).performLongClick();
        assertTrue(TestSupport.idleUntil(() -> "©Demo Blog\n作品保护已开启".equals(toast()), 5000));
        assertFalse(a.actionMenu.isShowing());
        // page(post, 23) moves the same PostActivity to a post whose photos may be saved, and the
        // viewer is opened again from there.
        PhotoViewActivity b = tap(post, photo(TestSupport.page(post, 23), 0));
        assertTrue(TestSupport.idleUntil(() -> shown(b, 0), 10000));
        image(b, 0).performLongClick();
        assertTrue(b.actionMenu.isShowing());
        // The menu's content view is searched for the row labelled with the save text.
        find(b.actionMenu.getContentView(), v -> v instanceof TextView && "保存".equals(((TextView) v).getText())).performClick();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo2.jpg");
        // The file is checked right after the click, so the write must be done by then; only the
        // toast is waited for.
        assertTrue(file.length() > 0);
        assertTrue(TestSupport.idleUntil(() -> ("已保存到" + file.getPath()).equals(toast()), 5000));
    }

    /** The photo at that index on the post page. */
    private static View photo(View page, int index) {
        // Photos carry their index under the R.id.image tag key; comparing from the Integer side
        // also copes with views that have no tag.
        return find(page, v -> Integer.valueOf(index).equals(v.getTag(R.id.image)));
    }

    /** Taps the post page's image: the PhotoViewActivity it starts. */
    private static PhotoViewActivity tap(PostActivity post, View image) {
        image.performClick();
        return Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
    }

    private static ImageView image(PhotoViewActivity a, int i) {
        // Throws if the page or its view does not exist yet; shown() checks both first.
        return (ImageView) ((ImagePagerAdapter) a.pager.getAdapter()).getPage(i).getView().findViewById(R.id.photo_page_image);
    }

    private static boolean shown(PhotoViewActivity a, int i) {
        ImagePagerAdapter pages = (ImagePagerAdapter) a.pager.getAdapter();
        return pages.getPage(i) != null && pages.getPage(i).getView() != null && image(a, i).getDrawable() != null;
    }

    private static void assertDots(PhotoViewActivity a, int current) {
        // Three dots for the post's three photos; only the current index may use the white
        // drawable.
        assertEquals(3, a.navigationLayout.getChildCount());
        for (int i = 0; i < 3; i++) {
            int res = TestSupport.resId(a.navigationLayout.getChildAt(i));
            assertEquals(i == current ? R.drawable.photo_view_whiteicon : R.drawable.photo_view_grayicon, res);
        }
    }

    private static String toast() {
        // Reads the text from the toast's custom view, or null when no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static View find(View v, Predicate<View> match) {
        if (match.test(v)) return v;
        // Depth-first in pre-order; the instanceof test in the loop condition keeps leaf views
        // from being cast, and the first match or null comes back.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }
}
