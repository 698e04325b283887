/*
 * Turns a tap on one image of a photo post into a launch of PhotoViewActivity. It rebuilds the
 * post's whole photo list from the fragment's stored link JSON and records the tapped view with
 * its screen bounds. It also passes the tapped position, so the viewer opens on that photo. The
 * position comes from the view's R.id.image tag.
 */
package com.quarorix.uapp.archive;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.quarorix.uapp.UAppApplication;
import com.quarorix.uapp.activity.PhotoViewActivity;
import com.quarorix.uapp.listener.BaseClickListener;
import com.quarorix.uapp.model.PhotoInfo;
import com.quarorix.uapp.util.DensityUtils;
import com.quarorix.uapp902514.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A tap on an image of a photo post opens the photo viewer on that photo. */
class PostClickListener extends BaseClickListener {
    final PostFragment fragment;

    PostClickListener(PostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onViewClick(View view) {
        // Untagged views and fragments without photo links do nothing. The tag must hold an
        // Integer, since it is cast when put in the intent.
        Object index = view.getTag(R.id.image);
        if (fragment.getPhotoLinks() == null || index == null) {
            return;
        }
        try {
            // Every photo of the post goes into the list, not just the tapped one. Each entry must
            // carry orign, ow and oh, or getString/getInt throws and the catch drops the whole
            // tap.
            JSONArray links = new JSONArray(fragment.getPhotoLinks());
            int widthPix = UAppApplication.getInstance().getScreenWidth();
            int widthDip = DensityUtils.px2dip(fragment.getActivity(), widthPix);
            // Requires postJson to hold a blogInfo object with blogNickName. The same author is
            // set on every photo.
            String author = fragment.postJson.getJSONObject("blogInfo").getString("blogNickName");
            ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
            for (int i = 0; i < links.length(); i++) {
                JSONObject link = links.getJSONObject(i);
                photos.add(new PhotoInfo(link.getString("orign"), link.getInt("ow"), link.getInt("oh"),
                        widthPix, widthDip, link.optBoolean("protected"), author));
            }
            // A View cannot be put in an Intent, so the tapped ImageView is handed over through
            // the application instance instead.
            UAppApplication.getInstance().setTransitionImageView((ImageView) view);
            Intent intent = new Intent(fragment.getActivity(), PhotoViewActivity.class);
            intent.putExtra("urlList", photos);
            intent.putExtra("index", (Integer) index);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The bounds are in screen coordinates. For example, a 300x200 view at (40, 500) gives
            // Rect(40, 500, 340, 700).
            intent.putExtra("originalRect", new Rect(location[0], location[1],
                    location[0] + view.getWidth(), location[1] + view.getHeight()));
            fragment.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
