/*
 * Skips broadcasts during hours 3 to 5 and otherwise posts a new-post-count request through
 * ApiClient for the blog id in the intent. When the archive database holds a dated post, that
 * post's publishTime is sent as the timestamp. The reply goes to a NewCountResponseHandler that
 * gets this receiver and the context. showNotification builds one replaceable notification, titled
 * with the nickName saved by the latest onReceive.
 */
package com.quarorix.uapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.loopj.android.http.RequestParams;
import com.quarorix.uapp.activity.IndexActivity;
import com.quarorix.uapp.dao.PostItemDao;
import com.quarorix.uapp.util.ApiClient;
import com.quarorix.uapp.util.ArchiveDbHelper;
import com.quarorix.uapp902514.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewCountReceiver extends BroadcastReceiver {
    /**
     * Both fields are overwritten from the intent extras on every onReceive, and showNotification
     * reads nickName as the notification title.
     */
    private String blogId;
    private String nickName;

    @Override
    public void onReceive(final Context context, Intent intent) {
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // At 02:59 hourOfDay is 2, so the request goes out. From 03:00 to 05:59 it is 3 to 5, so
        // the method returns. From 06:00 requests resume.
        if (hourOfDay > 2 && hourOfDay < 6)
            return;

        blogId = intent.getStringExtra("blogId");
        nickName = intent.getStringExtra("nickName");

        Map map = new HashMap();
        map.put("targetblogid", blogId);
        // A result of 0 means no stored post has a positive date, so the timestamp parameter is
        // left out and only targetblogid is sent.
        long latestTimestamp = queryLatestPublishTime();
        if (latestTimestamp > 0)
            map.put("timestamp", latestTimestamp + "");

        ApiClient.post("newpostcount.api", new RequestParams(map),
                new NewCountResponseHandler(this, context), false);
    }

    void showNotification(Context context, String msg, String tip) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification();
        notification.icon = R.drawable.app_icon;
        notification.tickerText = tip;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent(context, IndexActivity.class);
        intent.putExtra("from", "newcount");
        // A fresh action on each call keeps this Intent from matching earlier ones, so getActivity
        // with request code 0 builds a new PendingIntent rather than updating an older
        // notification's.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, nickName, tip, contentIntent);

        // The fixed id 1 makes a new notification replace the previous one instead of stacking,
        // and FLAG_AUTO_CANCEL removes it once tapped.
        notificationManager.notify(1, notification);
    }

    /**
     * Takes the newest row with a positive date and returns publishTime from its stored JSON. It
     * returns 0 when no such row exists, and the current time when the query or the JSON parsing
     * throws, because time starts with that value.
     */
    private long queryLatestPublishTime() {
        Cursor cursor = null;
        long time = System.currentTimeMillis();
        try {
            String whereClause = PostItemDao.Properties.Date.columnName + " > 0 ";
            String sortOrder = PostItemDao.Properties.Date.columnName + " DESC";
            cursor = ArchiveDbHelper
                    .getDatabase()
                    .query(ArchiveDbHelper.getDaoSession()
                                    .getPostItemDao().getTablename(),
                            ArchiveDbHelper.getDaoSession().getPostItemDao()
                                    .getAllColumns(), whereClause, null, null, null,
                            sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                JSONObject json = new JSONObject(cursor.getString(cursor
                        .getColumnIndex(PostItemDao.Properties.ItemJson.columnName)));
                time = json.getLong("publishTime");
            } else {
                time = 0L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return time;
    }
}
