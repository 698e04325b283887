/*
 * Holds process-wide state for the app. onCreate stores the single instance, opens the archive
 * database, initialises the shared Universal Image Loader and schedules the hourly new-post check.
 * Activities register and unregister themselves in a list so that exit can finish them all. The
 * photo viewer receives the tapped post image through the transition field.
 */
package com.quarorix.uapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarorix.uapp.service.NewCountReceiver;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp.util.ArchiveDbHelper;
import com.quarorix.uapp902514.R;

import java.util.ArrayList;
import java.util.List;

public class UAppApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null until the framework has created the application.
	 */
	private static UAppApplication instance;
	/**
	 * Every activity between its addActivity and removeActivity calls; a duplicate add means one
	 * remove leaves a copy behind, since List.remove drops only the first match.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	/** The post image tapped to open PhotoViewActivity. */
	private ImageView transitionImageView;
	private ImageLoader imageLoader;

	public static UAppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ArchiveDbHelper.open(this);
		imageLoader = ImageLoader.getInstance();
		// The shared loader must be initialised before any displayImage call, which is why this
		// runs in onCreate, ahead of every screen.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		scheduleNewCountCheck();
	}

	/** Every hour (inexactly, without waking the device) NewCountReceiver asks for new posts. */
	private void scheduleNewCountCheck() {
		Intent intent = new Intent(this, NewCountReceiver.class);
		intent.putExtra("blogId", getString(R.string.blogId));
		intent.putExtra("nickName", AppUtils.getBlogTitle());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras, so each process start replaces the earlier alarm rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, pendingIntent);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open activity. */
	public void exit() {
		// Iterates a copy so the list may change while activities finish without breaking the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	public ImageView getTransitionImageView() {
		return transitionImageView;
	}

	public void setTransitionImageView(ImageView imageView) {
		transitionImageView = imageView;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
