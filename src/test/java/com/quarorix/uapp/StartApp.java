/*
 * Renders the app's start screen once for inspection and asserts nothing. It starts the stub
 * server, builds IndexActivity through its full lifecycle, and pumps the main looper until some
 * pager has pages attached. It then walks the visible view tree for its texts and draws the tree
 * into a bitmap saved as PNG. The server is stopped in a finally block, so a failed write still
 * frees its port.
 */
package com.quarorix.uapp;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarorix.uapp.activity.IndexActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part only. Starts the stub server, launches IndexActivity under
 * Robolectric at the device's size, waits for the first posts, prints the texts on screen and
 * writes the screen as laid out to target/start.png.
 * Run with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = TestSupport.startServer();
        try {
            IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
            final View root = activity.getWindow().getDecorView();
            // The result is not checked: after 30 seconds the texts and image are taken from
            // whatever the screen shows then.
            TestSupport.idleUntil(() -> postsShown(root), 30000);
            List<String> texts = new ArrayList<String>();
            collectTexts(root, texts);
            System.out.println("=== IndexActivity texts on screen ===");
            for (String text : texts) System.out.println(text);
            // The bitmap takes the decor view's laid-out size, and at the configured mdpi density
            // one dp is one pixel.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // NATIVE graphics mode makes this draw real pixels into the bitmap.
            root.draw(new android.graphics.Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + png.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Depth-first search that succeeds at the first ViewPager whose adapter has items and which
     * already holds a child page view; checking both waits until a page is actually attached, not
     * just counted.
     */
    private static boolean postsShown(View view) {
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            return pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (postsShown(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view ends the walk for its whole subtree, so texts under an invisible
        // parent are left out even when they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
