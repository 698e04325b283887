/*
 * Click handler of the viewer's save menu item. It closes the menu, takes the current photo's
 * bitmap from the app's image cache and writes it to the public Pictures directory under the URL's
 * last path segment.
 */
package com.quarorix.uapp.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.quarorix.uapp.listener.BaseClickListener;
import com.quarorix.uapp.model.PhotoInfo;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp.util.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the current photo, as cached at the size onLongClick looked up, to the Pictures folder.
 */
class SaveClickListener extends BaseClickListener {
	final PhotoViewActivity activity;

	SaveClickListener(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onViewClick(View view) {
		activity.actionMenu.dismiss();
		PhotoInfo info = (PhotoInfo)activity.urlList.get(activity.currentIndex);
		boolean fitted = activity.fitToWidth.get(activity.currentIndex);
		// The size arguments depend on fitToWidth for the current page: the photo's width in dip
		// and 10000 when fitted, zeros otherwise.
		Bitmap bitmap = ImageLoader.getInstance().getCached(info.getUrl(), fitted ? info.getWidthDip() : 0, fitted ? 10000 : 0, false);
		String name = Uri.parse(info.getUrl()).getLastPathSegment();
		// The check is case-sensitive. a.png stays a.png and is written as PNG, and photo becomes
		// photo.jpg. a.gif or a.PNG gets .jpg appended and is written as JPEG.
		boolean png = name.endsWith(".png");
		if (!png && !name.endsWith(".jpg")) {
			name += ".jpg";
		}
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		// Any exception, from creating the folder or file through compressing, ends in the failure
		// toast instead of the saved-path toast.
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			AppUtils.showToast(activity, "已保存到" + file.getPath(), true);
		} catch (Exception e) {
			AppUtils.showToast(activity, "保存失败", false);
		}
	}
}
