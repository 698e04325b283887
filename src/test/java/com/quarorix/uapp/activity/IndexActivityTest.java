/*
 * Tests the start activity's sections, side menu and exit. Each test gets a fresh stub server and
 * an IndexActivity that has already cached its first posts. The section fragments are read back by
 * the "uapp-fragment-" tag plus their index.
 */
package com.quarorix.uapp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quarorix.uapp.TestSupport;
import com.quarorix.uapp.archive.*;
import com.quarorix.uapp.util.ArchiveDbHelper;
import com.quarorix.uapp902514.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	HttpServer server;
	IndexActivity activity;

	@Before
	public void start() throws Exception {
		server = TestSupport.startServer();
		activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// the posts section loads and caches the newest posts
		assertTrue(TestSupport.idleUntil(() -> cachedPosts() > 0, 20000));
	}

	@After
	public void stop() {
		server.stop(0);
	}

	long cachedPosts() {
		return ArchiveDbHelper.getDaoSession().getPostItemDao().count();
	}

	/**
	 * Goes from menu_frame through the wrapper to the menu list, whose child at i is the row for
	 * section i.
	 */
	ViewGroup menu() {
		// the support library wraps the fragment's view in a frame
		return (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.menu_frame)).getChildAt(0)).getChildAt(0);
	}

	/**
	 * Indexed by section, matching the tag suffix read in assertSection.
	 */
	static final Class[] TYPES = {PostPagerFragment.class, ArchiveFragment.class, TagListFragment.class, SettingsFragment.class};

	// Section idx alone shows, of its class; its row alone is selected and the menu is closed.
	void assertSection(int idx) {
		for (int i = 0; i < 4; i++) {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag("uapp-fragment-" + i);
			// An absent or hidden fragment, or one of another class, counts as not shown.
			assertEquals(i == idx, f != null && !f.isHidden() && f.getClass() == TYPES[i]);
			assertEquals(i == idx, menu().getChildAt(i).isSelected());
		}
		assertFalse(activity.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void menuRowsSwitchSections() throws Exception {
		assertSection(0);
		// Covers each section, a return to the first and a second visit to settings, ending there
		// so that the download row is on screen below.
		for (int i : new int[] {1, 2, 3, 0, 3}) {
			activity.showMenu();
			menu().getChildAt(i).performClick();
			// Only flushes the looper so that the switch takes effect.
			TestSupport.idleUntil(() -> false, 0);
			assertSection(i);
		}
		// settings: the download row opens the download address
		activity.findViewById(R.id.download_row).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.blogsite.example/downloadapp?r=http://www.blogsite.example/blog/"
				+ activity.getString(R.string.blogId), view.getDataString());
	}

	@Test
	public void backConfirmsExitAndFinishesAll() throws Exception {
		// Opening a tag first leaves a second activity alive, so the test can check that
		// confirming the exit finishes it too.
		ArchiveActivity other = TestSupport.openTag(activity, "music");
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exit_confirm), shadowOf(dialog).getMessage());
		// Back alone only shows the dialog.
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> false, 0);
		assertTrue(activity.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void tagListShowsCachedTagsAndOpensTag() throws Exception {
		activity.switchTo(2);
		TestSupport.idleUntil(() -> false, 0);
		ListView list = (ListView) activity.findViewById(R.id.tag_list);
		String tags = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) tags += list.getAdapter().getItem(i) + " ";
		// The cached posts' tags in this order, joined with a trailing space.
		assertEquals("daily music photo travel ", tags);
		assertEquals("music", TestSupport.openTag(activity, "music").getTagName());
	}
}
