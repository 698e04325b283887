/*
 * Tests the hourly new-post alarm, which the app's start has already scheduled when the test reads
 * it, and the toast helper. fire caches a post and shifts the JVM default time zone so the alarm
 * runs at a chosen local hour. The test then checks whether a notice comes, and that its intent,
 * given to a running IndexActivity, shows the posts section refreshed.
 */
package com.quarorix.uapp.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;
import android.widget.TextView;

import com.quarorix.uapp.TestSupport;
import com.quarorix.uapp.activity.IndexActivity;
import com.quarorix.uapp.dao.PostItem;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp.util.ArchiveDbHelper;
import com.quarorix.uapp902514.R;
import com.sun.net.httpserver.HttpServer;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * The hourly alarm the start schedules counts posts newer than the newest cached one; none, or
	 * hours 3-5: no notice. The notice brings the running app back to its posts section, refreshed.
	 */
	@Test
	public void newCountNotifies() throws Exception {
		HttpServer server = TestSupport.startServer();
		TimeZone zone = TimeZone.getDefault();
		var alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
		var nm = shadowOf(app.getSystemService(NotificationManager.class));
		var posts = ArchiveDbHelper.getDaoSession().getPostItemDao();
		try {
			assertEquals("902514", shadowOf(alarm).getSavedIntent().getStringExtra("blogId"));
			assertEquals("UApp", shadowOf(alarm).getSavedIntent().getStringExtra("nickName"));
			// Hour 4 falls in the quiet hours, so this fire gives no notice whatever the count.
			fire(alarm, 1, 1797854400000L, 4);
			// Post 2 has the later publish time, so at hour 12 the count after it is expected to
			// be zero.
			fire(alarm, 2, 1798286400000L, 12);
			// The condition never holds, so this only idles 1.5 s for any late count answer before
			// checking that no notice came.
			TestSupport.idleUntil(() -> false, 1500);
			assertEquals(0, nm.size());
			// Post 3 is now the newest by date but carries the earlier publish time, so the count
			// after it comes out at 2, which the ticker shows.
			fire(alarm, 3, 1797854400000L, 12);
			assertTrue(TestSupport.idleUntil(() -> nm.size() == 1, 20000));
			var n = nm.getAllNotifications().get(0);
			assertEquals("有2篇新文章", n.tickerText);
			var open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(IndexActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("newcount", open.getStringExtra("from"));

			TimeZone.setDefault(zone);
			ArchiveDbHelper.deleteAll(posts);
			var index = Robolectric.buildActivity(IndexActivity.class).setup();
			assertTrue(TestSupport.idleUntil(() -> posts.count() > 0, 20000));
			index.get().switchTo(2);
			// Emptying the cache again after the first load makes the refresh from the notice's
			// intent visible as posts.count() rising.
			ArchiveDbHelper.deleteAll(posts);
			index.newIntent(open);
			assertTrue(TestSupport.idleUntil(() -> posts.count() > 0, 20000));
			assertFalse(index.get().getSupportFragmentManager().findFragmentByTag("uapp-fragment-0").isHidden());
			assertTrue(index.get().getSupportFragmentManager().findFragmentByTag("uapp-fragment-2").isHidden());
		} finally {
			// fire changes the JVM-wide default zone, so it is put back even when an assertion
			// fails.
			TimeZone.setDefault(zone);
			server.stop(0);
		}
	}

	/** Caches the newest post (by date) with the publish time, then fires the alarm at the local hour. */
	static void fire(PendingIntent alarm, long date, long publishTime, int hour) throws Exception {
		ArchiveDbHelper.getDaoSession().getPostItemDao().insert(new PostItem(date, "{\"publishTime\":" + publishTime + "}", date));
		// Offset in hours, from -11 to 12, that makes the local hour equal hour. With hour 4 at
		// UTC hour 10: (4+35-10)%24=5, so h=-6 and local 10-6=4. The +35 keeps the remainder
		// non-negative.
		int h = (int) ((hour + 35 - System.currentTimeMillis() / 3600000 % 24) % 24) - 11;
		TimeZone.setDefault(new SimpleTimeZone(h * 3600000, "T"));
		alarm.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The same text twice in a row shows one toast. */
	@Test
	public void toastShownOnce() {
		AppUtils.showToast(app, "t6 once");
		AppUtils.showToast(app, "t6 once");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
		assertEquals("t6 once", text.getText().toString());
	}
}
