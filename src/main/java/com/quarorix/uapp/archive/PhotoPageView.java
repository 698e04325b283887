/*
 * Fragment for one page of the photo viewer. Once its views exist it asks PhotoViewActivity to
 * load its image. The activity then drives it through setProgress, showProgress and showImage, and
 * reads isImageLoaded and isFinalImageShown to know how far loading got. The host must be
 * PhotoViewActivity and implement the click, long-click and PhotoPageListener interfaces, since
 * every call to it is a cast.
 */
package com.quarorix.uapp.archive;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorix.uapp.activity.PhotoViewActivity;
import com.quarorix.uapp.util.ImageLoader;
import com.quarorix.uapp.widget.photoview.PhotoPageListener;
import com.quarorix.uapp902514.R;

/**
 * One page of the photo viewer (arguments "image_url", "photo_index"): the photo, scrolling when
 * tall, with the loaded percentage over it. Loading is the activity's job.
 */
public class PhotoPageView extends Fragment {
    private ImageView imageView;
    private TextView progressText;
    /**
     * Set by the first non-null image and never cleared.
     */
    private boolean imageLoaded;
    /**
     * Set once showImage runs with showFinal, and never cleared.
     */
    private boolean finalImageShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.photo_page, container, false);
        imageView = (ImageView) root.findViewById(R.id.photo_page_image);
        progressText = (TextView) root.findViewById(R.id.photo_page_progress);
        // A tap closes the viewer, a long press offers saving; both are the activity's.
        imageView.setOnClickListener((View.OnClickListener) getActivity());
        imageView.setOnLongClickListener((View.OnLongClickListener) getActivity());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading starts here rather than in onCreateView, so imageView and progressText exist
        // when the activity calls back.
        super.onViewCreated(view, savedInstanceState);
        ((PhotoViewActivity) getActivity()).loadImage(this);
    }

    /** Shows the loaded percentage, or hides it when hide is true. */
    public void showProgress(boolean hide) {
        progressText.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setProgress(int percent) {
        progressText.setText(percent + "%");
    }

    /** Passes progress on to the activity while this page is the one on screen. */
    public ImageLoader.ProgressListener getProgressListener() {
        final PhotoPageListener listener = (PhotoPageListener) getActivity();
        return new ImageLoader.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                // The pager marks only its current page as visible, so pages preloaded on either
                // side load silently instead of overwriting the shown percentage.
                if (getUserVisibleHint()) {
                    listener.onProgress(percent);
                }
            }
        };
    }

    /**
     * oriWidth is non-zero for images that come at their original size (GIFs, tall ones): they
     * are shown no wider than that. showFinal: this is the page's last image, loading is over.
     */
    public void showImage(Object image, int oriWidth, boolean firstLoadSucc, boolean isGif, boolean showFinal) {
        // A null image leaves the previous bitmap and imageLoaded untouched, while showFinal still
        // hides the percentage below.
        if (image != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Example on a 1080-pixel-wide screen: oriWidth 300 gives a 300-pixel view, while 2000
            // or 0 give MATCH_PARENT.
            boolean narrow = oriWidth > 0 && oriWidth < imageView.getResources().getDisplayMetrics().widthPixels;
            params.width = narrow ? oriWidth : ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(params);
            imageView.setImageBitmap((Bitmap) image);
            imageLoaded = true;
        }
        if (showFinal) {
            finalImageShown = true;
            showProgress(true);
        }
        // firstLoadSucc alone triggers the fade-in and the activity's onImageDisplayed, whether or
        // not image was null.
        if (firstLoadSucc) {
            PhotoPageListener listener = (PhotoPageListener) getActivity();
            // Opened from a post's photo the background is still hidden: it fades in now.
            if (getActivity().findViewById(R.id.black_mask).getVisibility() != View.VISIBLE) {
                listener.showFadeIn();
            }
            listener.onImageDisplayed();
        }
    }

    public static void recycleImage(Object image) {
        // instanceof also filters out null, so any non-bitmap value is ignored.
        if (image instanceof Bitmap) {
            ((Bitmap) image).recycle();
        }
    }

    public boolean isFinalImageShown() {
        return finalImageShown;
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }
}
