package com.quarorix.uapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorix.uapp.TestSupport;
import com.quarorix.uapp.archive.PostFragment;
import com.quarorix.uapp.model.PhotoInfo;
import com.quarorix.uapp902514.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    HttpServer server;
    String base;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        base = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A photo tap on the multi-photo post's page opens the viewer there with its dots; paging moves them. */
    @Test
    public void tappedPhotoShowsWithDotsAndPagingLoadsNext() throws Exception {
        JSONArray posts = new JSONObject(new Scanner(new URL(base + "publicPosts.api?limit=50").openStream(), "UTF-8")
                .useDelimiter("\\A").next()).getJSONObject("response").getJSONArray("posts");
        JSONObject post = null;
        for (int i = 0; i < posts.length(); i++) if (posts.getJSONObject(i).getInt("id") == 1013) post = posts.getJSONObject(i);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PostFragment fragment = PostFragment.newInstance(post);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        find(fragment.getView(), v -> Integer.valueOf(2).equals(v.getTag(R.id.image))).performClick();
        PhotoViewActivity a = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(2, a.pager.getCurrentItem());
        assertTrue(TestSupport.idleUntil(() -> shown(a, 2), 10000));
        assertEquals(View.VISIBLE, a.navigationLayout.getVisibility());
        assertDots(a, 2);
        a.pager.setCurrentItem(0);
        assertTrue(TestSupport.idleUntil(() -> shown(a, 0), 10000));
        assertDots(a, 0);
    }

    /** The back control shows once the server says the EXIF is valid and opens the filled panel. */
    @Test
    public void exifFillsPanelAndInvalidHidesBack() throws Exception {
        PhotoViewActivity a = open(photo("photo1.jpg", false), photo("photo2.jpg", false));
        assertTrue(TestSupport.idleUntil(() -> a.backButton.getVisibility() == View.VISIBLE, 10000));
        a.backButton.performClick();
        assertEquals(View.VISIBLE, a.exifPanel.getVisibility());
        assertEquals("Canon EOS 5D Mark III", ((TextView) a.findViewById(R.id.view_exif_modle)).getText().toString());
        assertEquals("EF50mm f/1.8 STM", ((TextView) a.findViewById(R.id.view_exif_lens)).getText().toString());
        a.pager.setCurrentItem(1);
        assertTrue(TestSupport.idleUntil(() -> PhotoViewActivity.exifCache.get(base + "files/photo2.jpg") != null, 10000));
        TestSupport.idleUntil(() -> false, 100);
        assertEquals(View.GONE, a.backButton.getVisibility());
    }

    /** A protected photo shows its author's notice instead of the menu; the menu's save writes the file. */
    @Test
    public void longPressSavesUnlessProtected() throws Exception {
        PhotoViewActivity a = open(photo("protected.jpg", true), photo("photo1.jpg", false));
        assertTrue(TestSupport.idleUntil(() -> shown(a, 0), 10000));
        image(a, 0).performLongClick();
        assertTrue(TestSupport.idleUntil(() -> "©Alice\n作品保护已开启".equals(toast()), 5000));
        assertFalse(a.actionMenu.isShowing());
        a.pager.setCurrentItem(1);
        assertTrue(TestSupport.idleUntil(() -> shown(a, 1), 10000));
        image(a, 1).performLongClick();
        assertTrue(a.actionMenu.isShowing());
        find(a.actionMenu.getContentView(), v -> v instanceof TextView && "保存".equals(((TextView) v).getText())).performClick();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo1.jpg");
        assertTrue(file.length() > 0);
        assertTrue(TestSupport.idleUntil(() -> ("已保存到" + file.getPath()).equals(toast()), 5000));
    }

    private static PhotoViewActivity open(PhotoInfo... photos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putExtra("urlList", new ArrayList<PhotoInfo>(Arrays.asList(photos))).putExtra("index", 0);
        return Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
    }

    private PhotoInfo photo(String name, boolean isProtected) {
        return new PhotoInfo(base + "files/" + name, 400, 300, 320, 320, isProtected, "Alice");
    }

    private static ImageView image(PhotoViewActivity a, int i) {
        return (ImageView) ((ImagePagerAdapter) a.pager.getAdapter()).getPage(i).getView().findViewById(R.id.photo_page_image);
    }

    private static boolean shown(PhotoViewActivity a, int i) {
        ImagePagerAdapter pages = (ImagePagerAdapter) a.pager.getAdapter();
        return pages.getPage(i) != null && pages.getPage(i).getView() != null && image(a, i).getDrawable() != null;
    }

    private static void assertDots(PhotoViewActivity a, int current) {
        assertEquals(3, a.navigationLayout.getChildCount());
        for (int i = 0; i < 3; i++) {
            int res = shadowOf(((ImageView) a.navigationLayout.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == current ? R.drawable.photo_view_whiteicon : R.drawable.photo_view_grayicon, res);
        }
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static View find(View v, Predicate<View> match) {
        if (match.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }
}
