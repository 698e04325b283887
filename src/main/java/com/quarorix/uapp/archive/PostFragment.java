/*
 * Builds and binds the screen for one post held as JSON, choosing a layout by the integer "type"
 * (text, photo set, audio, video or question, judging by the layouts inflated). onCreateView
 * parses the arguments and inflates the views, and initContent then fills them in a fixed order:
 * the per-type content, the images, the blog and repost line, the HTML body and the tags.
 * createPostView creates parallel lists of image views, GIF overlays and crop tips, and
 * bindContent adds one target height per image in the same order. bindPhotos reads all of them by
 * index, so their positions must stay aligned. The video player is created lazily and is released
 * whenever the fragment pauses or becomes invisible.
 */
package com.quarorix.uapp.archive;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quarorix.uapp.UAppApplication;
import com.quarorix.uapp.config.AppConstants;
import com.quarorix.uapp.gesture.ImageTouchListener;
import com.quarorix.uapp.gesture.PostGestureHelper;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp.util.DensityUtils;
import com.quarorix.uapp.util.ImageLoader;
import com.quarorix.uapp.util.VideoLauncher;
import com.quarorix.uapp.video.player.VideoPlayer;
import com.quarorix.uapp.video.player.VideoPlayerImpl;
import com.quarorix.uapp.widget.LinkMovementHandler;
import com.quarorix.uapp.widget.MenuPopupWindow;
import com.quarorix.uapp902514.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PostFragment extends Fragment {
	
	/**
	 * Shared by every instance: an empty URI shows ic_empty and a failed load shows ic_error, and
	 * loaded images fade in and are cached in memory and on disk.
	 */
	public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(AppConstants.IMAGE_FADE_IN_MILLIS)).build();
	
	/**
	 * One listener object serves every image and the audio play button that bindClickAndTouch
	 * wires up.
	 */
	private View.OnClickListener clickListener = new PostClickListener(this);
	
	private TextView titleText;
	TextView songNameText, artistNameText;
	ImageView playImage;
	View dashboardDivider;
	private TextView blogNameText;
	// 音频封面上的光泽线，没有封面时一起隐藏
	private View glossLine;
	private WebView contentWebView;
	
	private LinearLayout questionBlogLayout;
	private TextView questionerNameText;
	
	/**
	 * Parsed from the "json" argument in onCreateView, or again in initContent if that parse did
	 * not happen; every bind method reads from it.
	 */
	JSONObject postJson;
	
	private int postType;
	
	private LinearLayout tagLayout;
	private View tagSeparatorView; // tag区域的分割线
	/**
	 * Key into the parent's audio state map, and compared in updateAudioState to decide which
	 * post's button shows pause.
	 */
	String postId;
	
	// 一个动态可能对应一组图片，因此这里保存的是所有图片组件
	List imageViews;
	/**
	 * Indexed in step with imageViews; an entry may be null for post types whose layout has no
	 * overlay.
	 */
	private List gifOverlays;
	private List cropTips;
	/**
	 * Display height in pixels for each image, in the same order as the URL list returned by
	 * bindContent; it is rebuilt on every bindContent call.
	 */
	private List imageHeights;
	
	/**
	 * Screen width in pixels; every computed image height and the tag row width are scaled to it.
	 */
	private int imageMaxWidth;
	
	private LinkMovementHandler linkMovementHandler;
	
	private float displayDensity;
	
	// 视频的原始地址
	String videoOriginUrl;
	
	private VideoPlayer videoPlayer;
	
	private ImageTouchListener imageTouchListener;
	
	private View videoActionView;

	/**
	 * 视频加载时覆盖在图片上的等待层
	 */
	View scanWaitView;
	/**
	 * 等待层中的进度数字
	 */
	TextView processNumberText;
	
	ImageView videoPlayButton;
	
	private Animation fadeInAnimation;
	
	Animation fadeOutAnimation;
	
	String blogPageUrl;
	
	/**
	 * Raw "photoLinks" JSON string of a photo post, kept for getPhotoLinks.
	 */
	private String photoLinks;

    /**
     * The post is carried as its JSON string in the arguments, so it survives the fragment being
     * recreated.
     */
    public static PostFragment newInstance(JSONObject postJson) {
        PostFragment postFragment = new PostFragment();
        Bundle args = new Bundle();
        args.putString("json",postJson.toString());
        postFragment.setArguments(args);
        return postFragment;
    }

    public PostFragment() {
        // Registered in the constructor so the fragment takes part in the options menu from
        // creation.
        setHasOptionsMenu(true);
    }
    
    /**
     * A JSONException here is only printed, and the returned view is then null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// 动态的数据在创建时写入了 arguments
        Bundle args = getArguments();
        View inflate = null;
        if (args != null){
        	String jsonstr = args.getString("json");
        	try {
        		postJson = new JSONObject(jsonstr);
        		
        		postType = postJson.getInt("type");
        		postId = postJson.getString("id");
        		// photoLinks有可能不存在
        		int photoNum = 0;
        		if (postJson.has("photoLinks")) {
        			photoNum = new JSONArray(postJson.getString("photoLinks")).length();
        		}
        		inflate = createPostView(postType, photoNum, inflater);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
        }
        // initContent runs even when parsing failed, and it retries the parse itself when postJson
        // is still null.
        initContent(args);
        return inflate;
    }
    
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    	super.onSaveInstanceState(bundle);
    	// The arguments are copied only when super left the bundle empty, so they never overwrite
    	// state that super saved.
    	Bundle resumeBundle = this.getArguments();
    	// 保存状态时带上 arguments 中的数据
    	if (resumeBundle != null && bundle.isEmpty()) {
    		bundle.putAll(resumeBundle);
    	}
    }
    
    /**
     * 初始化并绑定动态中显示的各项内容
     */
    private void initContent(Bundle args) {
    	// Runs after createPostView, because the bind steps below write into the views it looked
    	// up.
    	linkMovementHandler = new LinkMovementHandler().init(getActivity());
    	imageMaxWidth = UAppApplication.getInstance().getScreenWidth();
    	
		displayDensity = getResources().getDisplayMetrics().density;
		
		VideoLauncher.init(getActivity());
		
		// One gesture helper and touch listener are shared by every image view of this post.
		PostGestureHelper gestureHelper = new PostGestureHelper(this);
		imageTouchListener = new PostTouchListener(this, gestureHelper);
		
    	try {
    		if (postJson == null && args != null) {
    			String jsonstr = args.getString("json");
    			postJson = new JSONObject(jsonstr);
    		}

			int bindImageWidth = 0;
			int bindImageHeight = 0;
			// Must run first: it fills imageHeights and returns the image URLs in the order that
			// bindPhotos indexes them.
			List imgList = bindContent();
			
			// Width and height are passed as 0 so that bindPhotos uses its screen-based defaults.
			bindImagesIfReady(imgList, bindImageWidth, bindImageHeight, true);
			
			bindBlogInfo();
			
			setupWebView();
			// 显示Tag标签
			refreshTags();
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// Leaving the visible page of the pager stops any video that was playing in this post.
    	if (!isVisibleToUser) {
    		releaseVideoPlayer();
    	}
    }
    
    private void refreshTags() throws JSONException {
		bindTags();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Forwarded through reflection so that a missing WebView method is only logged and never
    	// thrown.
    	invokeWebViewMethod("onResume");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Runs before the WebView pause, so playback stops whenever the fragment leaves the
    	// foreground.
    	releaseVideoPlayer();
    	invokeWebViewMethod("onPause");
    }
    
    /**
     * 根据动态类型创建对应的view
     */
    private View createPostView(int postType, int photoNum, LayoutInflater inflater) {
		View postView = null;
		// All three lists are recreated here, so the index of each image view matches its overlay
		// and its crop tip.
		imageViews = new ArrayList();
		gifOverlays = new ArrayList();
		cropTips = new ArrayList();
		
		switch (postType) {
		case 1:
			postView = inflater.inflate(R.layout.post_text, null);
			titleText = (TextView) postView.findViewById(R.id.title_text);
			break;
		case 2:
			postView = inflater.inflate(R.layout.post_photo, null);
			imageViews.add((ImageView) postView.findViewById(R.id.image));
			
			gifOverlays.add((ImageView) postView.findViewById(R.id.gif_overlay));
            cropTips.add(postView.findViewById(R.id.crop_photo_tips));
			
			dashboardDivider = postView.findViewById(R.id.dashboard_photo_divider);

            // The layout already holds the first image, so only photos 2 to n get their own
            // inflated block, each with a 10 dp bottom margin.
            if (photoNum > 1) {
                LinearLayout view = (LinearLayout)postView.findViewById(R.id.image_container_layout);
                int margin = DensityUtils.dip2px(getActivity(), 10.0F);

                for (int i = 1; i < photoNum; i++) {
                    View root = inflater.inflate(R.layout.post_image_layout, null);
                    imageViews.add((ImageView) root.findViewById(R.id.image));
                    gifOverlays.add((ImageView) root.findViewById(R.id.gif_overlay));
                    cropTips.add(root.findViewById(R.id.crop_photo_tips));

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin = margin;
                    root.setLayoutParams(layoutParams);

                    view.addView(root);
                }
            }
			break;
		case 3:
			postView = inflater.inflate(R.layout.post_audio, null);
			imageViews.add((ImageView) postView.findViewById(R.id.image));
			playImage = (ImageView) postView.findViewById(R.id.play_image);
			songNameText = (TextView) postView.findViewById(R.id.song_name_text);
			artistNameText = (TextView) postView.findViewById(R.id.artist_name_text);
			
			dashboardDivider = postView.findViewById(R.id.dashboard_photo_divider);
			glossLine = postView.findViewById(R.id.dashboard_photo_gloss_line);
			
			break;
		case 4:
			postView = inflater.inflate(R.layout.post_video, null);
			imageViews.add((ImageView) postView.findViewById(R.id.image));
			videoPlayButton = (ImageView) postView.findViewById(R.id.video_play_button);
			
			dashboardDivider = postView.findViewById(R.id.dashboard_photo_divider);
			videoActionView = postView.findViewById(R.id.video_action);
			// The wait layer is inflated detached; stopVideoPlayback later removes it from the
			// first image's parent.
			scanWaitView = inflater.inflate(R.layout.ui_image_scan_wait, null);
			processNumberText = (TextView) scanWaitView.findViewById(R.id.processNumber);
			
			fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.video_image_fade_in);
			fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.video_image_fade_out);
			break;
		case 5:
			postView = inflater.inflate(R.layout.post_question, null);
			// 问题的内容
			titleText = (TextView) postView.findViewById(R.id.question_text);
			// 提问者的头像
			imageViews.add((ImageView) postView.findViewById(R.id.image));
			
			questionerNameText = (TextView) postView.findViewById(R.id.questioner_blog_name);
			questionBlogLayout = (LinearLayout) postView.findViewById(R.id.question_blog_layout);
			break;
		}
		
		// These views are looked up for every type, so each post layout is expected to contain
		// them.
		blogNameText = (TextView) postView.findViewById(R.id.blog_name);
		tagLayout = (LinearLayout) postView.findViewById(R.id.dashboard_tag_layout);
		tagSeparatorView = postView.findViewById(R.id.tag_layout_separator);
		contentWebView = (WebView) postView.findViewById(R.id.webview_post_content);
		
		return postView;
	}
    
    protected void bindTags() throws JSONException {
		String tagString = postJson.getString("tag");
		// Rounds the dp values to whole pixels: at density 3, padding is (int)(6.5) = 6 and the
		// margin is (int)(24.5) = 24.
		int tagPadding = (int) (2 * displayDensity + 0.5f);
		int tagMargin = (int) (8 * displayDensity + 0.5f);
		// An empty or blank "tag" value hides both the tag row and its separator; if the key is
		// missing, getString throws.
		if (tagString != null && tagString.trim().length() > 0) {
			String[] tags = tagString.split(",");
			List views = new ArrayList();
			List tagList = new ArrayList();
			
			JSONArray recommendArray = null;
			if (postJson.has("recommendTags")) {
				recommendArray = postJson.getJSONArray("recommendTags");
			}
			// Recommended tags go first and are recorded, so a user tag with the same text is
			// skipped below; repeats among the user tags are kept.
			if (recommendArray != null) {
				for (int i = 0; i < recommendArray.length(); i++) {
					views.add(createTagView(recommendArray.getString(i), true, tagPadding, tagMargin));
					tagList.add(recommendArray.getString(i));
				}
			}
			
			for (String tag : tags) {
				if (!tagList.contains(tag)) {
					views.add(createTagView(tag, false, tagPadding, tagMargin)); // 创建TAG View
				}
			}
			layoutTags(tagLayout, views, 0, tagMargin);
			tagSeparatorView.setVisibility(View.VISIBLE);
			tagLayout.setVisibility(View.VISIBLE);
		} else {
			tagSeparatorView.setVisibility(View.GONE);
			tagLayout.setVisibility(View.GONE);
		}
	}
    
    /**
     * Each tag shows with a leading "#"; the listener receives the bare text.
     */
    private View createTagView(String tagText, boolean isRecommend, int tagPadding, int tagMargin) {
        TextView tagTextView = new TextView(getActivity());
		tagTextView.setText("#" + tagText);
		tagTextView.setSingleLine(true);
		tagTextView.setTextColor(getResources().getColorStateList(R.color.tag_selector));
		tagTextView.setOnClickListener(new TagClickListener(this, tagText));
		// On screens denser than 1.0 the tag gets one extra pixel of right and bottom padding.
		if (displayDensity > 1.0f) {
			tagTextView.setPadding(tagPadding, 0, tagPadding + 1, 1);
		} else {
			tagTextView.setPadding(tagPadding, 0, tagPadding, 0);
		}
		tagTextView.setTextAppearance(getActivity(), R.style.tag_text_style);
		return tagTextView;
	}
    
    public void trackEvent(String action, Bundle values) {
		AppUtils.trackEvent(getActivity(), action, values);
	}
    
    /**
     * 按可用宽度将tag分行排列
     */
    private void layoutTags(LinearLayout layout, List tagList, int firstRowPadding,
			int tagMargin) {
		layout.removeAllViews();
		// Row capacity is the full screen width minus the first-row padding, which is 0 in the
		// only call shown.
		int maxWidth = imageMaxWidth - firstRowPadding;
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout rowLayout = new LinearLayout(getActivity());
		rowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		int tagWidthSum = 0;
		for (int i = 0; i < tagList.size(); i++) {
			((View) tagList.get(i)).measure(0, 0);
			LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(((View) tagList.get(i)).getMeasuredWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tagParams.rightMargin = tagMargin;
			// The running sum includes each tag's right margin. Example: maxWidth 1080, tags 300
			// px wide with a 24 px margin give 324, 648, 972, then 1296, so the fourth tag opens a
			// new row.
			tagWidthSum += ((View) tagList.get(i)).getMeasuredWidth() + tagMargin;
			if (tagWidthSum >= maxWidth) {
				layout.addView(rowLayout);
				rowLayout = new LinearLayout(getActivity());
				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rowParams.topMargin = tagMargin;
				rowLayout.setLayoutParams(rowParams);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setGravity(Gravity.CENTER_VERTICAL);
				// The new row's sum starts at the tag's own width without its margin; the margin
				// is added back when the next tag arrives.
				tagWidthSum = ((View) tagList.get(i)).getMeasuredWidth();
			}
			rowLayout.addView((View) tagList.get(i), tagParams);
		}
		// The last row, which is still open, is added here; no earlier pass adds it.
		layout.addView(rowLayout);
	}
    
    /**
     * A null view is skipped, so post types whose layout lacks the view need no special case.
     */
    private void bindClickAndTouch(View view, ImageTouchListener touchListener) {
		if (view != null) {
			view.setOnClickListener(clickListener);
			view.setOnTouchListener(touchListener);
		}
	}
    
    private void enableWebPlugins() {
		contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
	}
    
    /**
     * 通过反射调用WebView上的无参方法
     */
    private void invokeWebViewMethod(String name) {
		if (contentWebView != null) {
			try {
				// Only public, no-argument WebView methods can be found this way; every failure is
				// logged, and the fragment carries on.
				Method m = WebView.class.getMethod(name);
				m.invoke(contentWebView);
			} catch (NoSuchMethodException e) {
				Log.i("No such method: " + name, e.toString());
			} catch (IllegalAccessException e) {
				Log.i("Illegal Access: " + name, e.toString());
			} catch (InvocationTargetException e) {
				Log.d("Invocation Target Exception: " + name, e.toString());
			}
		}
	}
    
    private void setupWebView() {
		if (contentWebView != null) {
			contentWebView.setScrollbarFadingEnabled(true);
			contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			contentWebView.setHorizontalScrollBarEnabled(false);
			contentWebView.setHorizontalScrollbarOverlay(false);
			WebSettings settings = contentWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setBuiltInZoomControls(false);

			contentWebView.setWebViewClient(new PostWebViewClient(this));

			enableWebPlugins();
			try {
				// A missing or empty "content" hides the WebView completely.
				if (postJson.has("content") && !TextUtils.isEmpty(postJson.getString("content"))) {
					contentWebView.setVisibility(View.VISIBLE);
					String cssStyle = getResources().getString(R.string.css_head);
					// On one specific device model a smaller CSS header is used; every other model
					// gets the default header. Both wrap the content with the same footer.
					if ("MI 1SC".equalsIgnoreCase(android.os.Build.MODEL)) {
						cssStyle = getResources().getString(R.string.css_head_small);
						contentWebView.loadDataWithBaseURL("", cssStyle + postJson.getString("content")
								+ getResources().getString(R.string.css_foot), "text/html", "UTF-8", "");
					} else {
						contentWebView.loadDataWithBaseURL("", cssStyle + postJson.getString("content")
								+ getResources().getString(R.string.css_foot), "text/html", "UTF-8", "");
					}
					// Focus is cleared so the newly loaded page does not keep focus.
					contentWebView.clearFocus();
				} else {
					contentWebView.setVisibility(View.GONE);
				}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

    /**
     * Binds the fields for the current post type and returns the image URLs to load, while filling
     * imageHeights in the same order.
     */
    protected List bindContent() throws JSONException {
		List imageList = new ArrayList();
		imageHeights = new ArrayList();
		
		switch (postType) {
		case 1:
			String title = "";
			if (postJson.has("title")) {
				title = postJson.getString("title");
			}
			if (TextUtils.isEmpty(title)) {
				titleText.setVisibility(View.GONE);
			} else {
				titleText.setText(title);
				titleText.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			// Each photo contributes a URL and a height taken from its original size, so
			// gifOverlays must have at least as many entries as there are photos.
			JSONArray imageUrlList = new JSONArray(postJson.getString("photoLinks"));
			int size = imageUrlList.length();
			JSONObject photoLink;
			for (int i = 0; i < size; i++) {
				photoLink = imageUrlList.getJSONObject(i);
				int imageWidth = photoLink.getInt("ow");
				int imageHeight = photoLink.getInt("oh");
				// Scales the original height to the screen width with integer division: ow 800, oh
				// 1200 on a 1080 px screen gives 1200*1080/800 = 1620. An ow of 0 throws
				// ArithmeticException.
				int height  = imageHeight * imageMaxWidth / imageWidth;
				imageHeights.add(height);
				String imagePath = photoLink.getString("orign");
				if (imagePath != null) {
					imageList.add(imagePath);
					ImageView gifOverlay = (ImageView) gifOverlays.get(i);
					// The overlay is chosen only by the URL ending in ".gif".
					if (imagePath.endsWith(".gif")) {
						gifOverlay.setVisibility(View.VISIBLE);
					} else if (gifOverlay != null) {
						gifOverlay.setVisibility(View.GONE);
					}
				}
				photoLinks = postJson.getString("photoLinks");
			}
			break;
		case 3:
			JSONObject embed = new JSONObject(postJson.getString("embed"));
			
			String musicId = "";
			String musicUrl = "";
			String type = "";
			if (embed.has("type")) {
				type = embed.getString("type");
			}
			// These three embed types are played from a stream URL; every other type is identified
			// by a song id instead.
			if (type.equals("diy") || type.equals("copyright") || type.equals("music163")) {
				musicUrl = embed.getString("listenUrl");
			} else {
				musicId = embed.getString("song_id");
			}
			if (embed.has("song_name")) {
				String songName = embed.getString("song_name");
				try {
					// Names arrive URL-encoded; if decoding is unsupported, the raw text is kept.
					songName = URLDecoder.decode(songName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				songNameText.setText(songName);
			} else {
				songNameText.setText("");
			}
			
			if (embed.has("artist_name")) {
				String artistName = embed.getString("artist_name");
				try {
					artistName = URLDecoder.decode(artistName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				artistNameText.setText(artistName);
				artistNameText.setVisibility(View.VISIBLE);
			} else {
				artistNameText.setText("");
				artistNameText.setVisibility(View.GONE);
			}
			
			String albumLogo = null;
			// The middle cover is used only for stream-URL embeds; a present "album_logo" below
			// replaces it for any type.
			if (embed.has("type") && embed.has("middle_cover")) {
				if (!TextUtils.isEmpty(musicUrl)) {
					albumLogo = embed.getString("middle_cover");
				}
			}
			
			if (embed.has("album_logo")) {
				albumLogo = embed.getString("album_logo");
				// 虾米的封面把 "_1." 换成 "_4."
				if (albumLogo != null && albumLogo.contains("http://img.xiami.com")) {
					// Only the last "_1." is replaced: ".../abc_1.jpg" becomes ".../abc_4.jpg". A
					// match at index 0 is left unchanged.
					int logoIndex = albumLogo.lastIndexOf("_1.");
					if (logoIndex > 0) {
						albumLogo = albumLogo.substring(0, logoIndex) + "_4."
								+ albumLogo.substring(logoIndex + 3);
					}
				}
			}

            // The cover is square at screen width; the height is added even when there is no
            // cover, but bindImagesIfReady then gets an empty list and binds nothing.
            imageHeights.add(imageMaxWidth);
			if (albumLogo == null) {
				((ImageView) imageViews.get(0)).setVisibility(View.GONE);
				glossLine.setVisibility(View.GONE);
			} else {
				imageList.add(albumLogo);
			}
			
			// The cast requires this fragment to be hosted inside a PostPagerFragment, which owns
			// the audio state for every post.
			PostPagerFragment pagerFragment = (PostPagerFragment) getParentFragment();
			Map audioStateMap = pagerFragment.getAudioStates();
			int audioState = 0;
			// A post with no entry is treated as state 0 and shows the play icon; 1 shows the
			// rotating loading image and 2 shows pause.
			if (audioStateMap.containsKey(postId)) {
				audioState = (Integer)audioStateMap.get(postId);
			}
			// The post id is stored on the button so the listener can recognise which post the
			// view belongs to.
			playImage.setTag(postId);

			switch (audioState) {
			case 1:
				showLoadingImage(playImage, R.drawable.progressbar_loading);
				break;
			case 2:
				playImage.clearAnimation();
				playImage.setImageResource(R.drawable.dashboard_audio_pause);
				break;
			default:
				playImage.clearAnimation();
				playImage.setImageResource(R.drawable.dashboard_audio_play);
				break;
			}

			// 为音频播放图片绑定点击事件以及触屏点击事件
			bindClickAndTouch(playImage, new AudioPlayClickListener(this, pagerFragment, audioStateMap, musicId, musicUrl));
			break;
		case 4:
			embed = new JSONObject(postJson.getString("embed"));
			String imageUrl = embed.getString("video_img_url");
			videoOriginUrl = embed.getString("originUrl");
			
			imageList.add(imageUrl);
			
			// The clickable video area is made a square of the screen width.
			ViewGroup.LayoutParams params = videoActionView.getLayoutParams();
			params.height = imageMaxWidth;
			params.width = imageMaxWidth;
			
			videoActionView.setLayoutParams(params);

			String videoType = "";
			if (embed.has("type")) {
				videoType = embed.getString("type");
			}
			// User videos get a square image; all other video types get 4:3, so a 1080 px width
			// gives 3*1080/4 = 810.
			if ("uservideo".equals(videoType)) {
                imageHeights.add(imageMaxWidth);
				bindClickAndTouch(videoActionView, new UserVideoPlayClickListener(this, imageUrl, videoOriginUrl));
			} else {
                int height = 3*imageMaxWidth/4;
                imageHeights.add(height);
				bindClickAndTouch(videoActionView, new VideoPlayClickListener(this, videoOriginUrl, imageUrl));
			}
			break;
		case 5:
			// The questioner's avatar slot is a fixed 30 dp tall.
			imageHeights.add(DensityUtils.dip2px(getActivity(), 30.0F));

			boolean isAnonymous = false;
			if (postJson.has("anonymous")) {
				isAnonymous = postJson.getBoolean("anonymous");
			}
			
			JSONObject questionerBlogInfo;
			// Anonymous questions show the default avatar and a fixed label, and the questioner
			// row is not clickable.
			if (isAnonymous) {
				((ImageView) imageViews.get(0)).setImageResource(R.drawable.blog_avator_default);
				questionerNameText.setText("匿名提问");
				questionBlogLayout.setClickable(false);
			} else {
				questionerBlogInfo = postJson.getJSONObject("questionerBlogInfo");
				
				// Without a non-empty "bigAvaImg", no avatar URL is added, so bindImagesIfReady
				// skips loading.
				if (questionerBlogInfo.has("bigAvaImg")) {
					String questionerAvatar = questionerBlogInfo.getString("bigAvaImg");
					if (!TextUtils.isEmpty(questionerAvatar)) {
						imageList.add(questionerAvatar);
					}
				}
				
				String hostName = questionerBlogInfo.getString("blogName");
				String blogUrl = "http://" + hostName + ".quarorix.com";
				questionBlogLayout.setClickable(true);
				questionBlogLayout.setOnClickListener(new QuestionerClickListener(this, hostName));
				String nickName = questionerBlogInfo.getString("blogNickName");
				
				CharSequence nameSpan = PostFragment.this.buildNicknameSpan(nickName, blogUrl, questionerBlogInfo
						.getString("blogNickName"), 0);
				questionerNameText.setText(nameSpan, TextView.BufferType.SPANNABLE);
				questionerNameText.setMovementMethod(linkMovementHandler);
				questionerNameText.setClickable(true);
			}
			
			titleText.setText(postJson.getString("question"));
			break;
		}
		// Read for every type; a missing "blogPageUrl" throws and skips the listener binding below
		// and all later steps.
		blogPageUrl = postJson.getString("blogPageUrl");
		for (ImageView imageView : (List<ImageView>) imageViews) {
			bindClickAndTouch(imageView, imageTouchListener);
		}

		return imageList;
	}
    
    public void updateAudioState(String id, boolean success) {
		if (playImage != null) {
			playImage.clearAnimation();
			// Pause shows only when the update succeeded and refers to this post; every other case
			// resets the button to play.
			if (success && this.postId.equals(id)) {
				playImage.setImageResource(R.drawable.dashboard_audio_pause);
			} else {
				playImage.setImageResource(R.drawable.dashboard_audio_play);
			}
		}
	}
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected boolean showLoadingImage(ImageView view, int res) {
		boolean success = true;
		Animation animation = view.getAnimation();
		// If a rotation has already started, the view is left alone, so repeated calls do not
		// restart it.
		if (animation == null || !animation.hasStarted()) {
			view.setImageResource(res);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// From KitKat on, the view is switched to a software layer before the rotation
				// starts.
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			try {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.audio_rotate);
				animation.setInterpolator(new LinearInterpolator());
				view.startAnimation(animation);
			} catch (Exception e) {
				// A failure to load or start the rotation is reported through the return value
				// rather than thrown.
				success = false;
				e.printStackTrace();
			}
		}
		return success;
	}
    
    private CharSequence buildNicknameSpan(String title, String url, String nickname, long firstPostId) {
		Bundle bundle = new Bundle();
		bundle.putString("nickname", nickname);
		if (firstPostId > 0) {
			bundle.putLong("firstpostid", firstPostId);
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(title);
		NicknameClickableSpan span = new NicknameClickableSpan(this, url, getResources()
				.getColor(R.color.eightypercent_black), true);
		// The clickable span covers the whole name, from 0 to its length.
		builder.setSpan(span, 0, title.length(), 0);
		return builder;
	}
    
    protected void bindBlogInfo() throws JSONException {
		long repostBlogId = postJson.getLong("citeParentBlogId");
		
		// An allowView of 100 replaces the whole attribution with a members-only notice.
		if (postJson.getInt("allowView") == 100) {
			blogNameText.setText("（仅博客成员可见）");
			blogNameText.setVisibility(View.VISIBLE);
		} else {
			String originBlogNickname = postJson.getJSONObject("blogInfo").getString("blogNickName");
			String originHostName = postJson.getJSONObject("blogInfo").getString("blogName");
			String originBlogUrl = "http://" + originHostName + ".quarorix.com";

			// 转载自的昵称和地址
			String repostNickname = null;
			String repostBlogUrl = null;
			boolean showRepostBlogName = false;
			long repostBlogLogId = 0;
			// A positive parent blog id means the post was reposted, and a "reposted from" link to
			// the parent post is added.
			if (repostBlogId > 0) {
				showRepostBlogName = true;
				JSONObject repostBlogInfoJSONObj = postJson.getJSONObject("citeParentBlogInfo");
				String repostBlogName = repostBlogInfoJSONObj.getString("blogName");
				String repostPostId = postJson.getString("citeParentPermalink");
				
				repostNickname = repostBlogInfoJSONObj.getString("blogNickName");
				repostBlogUrl = "http://" + repostBlogName + ".quarorix.com/post/" + repostPostId;
				repostBlogLogId = postJson.getLong("citeParentPostId");
			}
			// 来源的信息
			long originBlogId = postJson.getLong("citeRootBlogId");
			long originPostId = 0;
			String originNickname = null;
			String originPostUrl = null;
			// The origin is shown only when the root blog differs from the parent blog, so a
			// direct repost shows a single link.
			if (originBlogId > 0 && originBlogId != repostBlogId) {
				showRepostBlogName = true;
				JSONObject originBlogInfoJSONObj = postJson.getJSONObject("citeRootBlogInfo");
				String originBlogName = originBlogInfoJSONObj.getString("blogName");
				originPostId = postJson.getLong("citeRootPostId");
				originNickname = originBlogInfoJSONObj.getString("blogNickName");
				// The root post URL path uses both ids in hex: blog 255 and post 4096 give
				// "ff_1000".
				originPostUrl = "http://" + originBlogName + ".quarorix.com/post/"
						+ Long.toHexString(originBlogId) + "_" + Long.toHexString(originPostId);
			}

			if (showRepostBlogName) {
				CharSequence nameSpan = buildReblogText(originBlogNickname, originBlogUrl,
						repostNickname, repostBlogUrl, originNickname, originPostUrl,
						null, null, repostBlogLogId, originPostId);
				blogNameText.setText(nameSpan, TextView.BufferType.SPANNABLE);
				blogNameText.setMovementMethod(linkMovementHandler);
				blogNameText.setClickable(true);
			} else {
				// A post that is neither a repost nor has a separate origin shows no blog name
				// line.
				blogNameText.setVisibility(View.GONE);
			}
		}
	}
    /**
     * Appends up to three labelled, clickable names in a fixed order: reposted from, source, then
     * recommender, skipping any whose name is null.
     */
    private CharSequence buildReblogText(String blogNickname, String blogUrl, String nickname,
			String url, String origin, String originUrl, String maker, String makerUrl,
			long firstPostId, long originPostId) {

		SpannableStringBuilder builder = new SpannableStringBuilder();
		CharSequence t = null;

		if (nickname != null) {
			String anchorUrl;
			try {
				// The link is reduced to scheme and host, so a post URL opens that blog's home; a
				// malformed URL is kept whole.
				URL sourceUrl = new URL(url);
				anchorUrl = "http://" + sourceUrl.getHost();
			} catch (MalformedURLException ex) {
				anchorUrl = url;
			}
			t = "转载自";
			builder.append(t).append(" ");
			t = buildNicknameSpan(nickname, anchorUrl, nickname, firstPostId);
			builder.append(t);
		}
		if (origin != null) {
			String anchorUrl;
			try {
				URL sourceUrl = new URL(originUrl);
				anchorUrl = "http://" + sourceUrl.getHost();
			} catch (MalformedURLException ex) {
				anchorUrl = originUrl;
			}
			t = "来源";
			builder.append(" ").append(t).append(" ");
			t = buildNicknameSpan(origin, anchorUrl, origin, originPostId);
			builder.append(t);
		}
		if (maker != null) {
			t = "推荐者";
			builder.append(" ").append(t).append(" ");
			t = buildNicknameSpan(maker, makerUrl, maker, 0);
			builder.append(t);
		}
		return builder;
	}
    /**
     * Binding happens only when there are both URLs and image views, for example not for an audio
     * post without a cover.
     */
    private void bindImagesIfReady(List imageSrcs, int imgWidth, int imgHeight, boolean needParttern) {
		if (imageSrcs != null) {
			if (imageSrcs.size() != 0 && imageViews.size() != 0) {
				bindPhotos(imageSrcs, imgWidth, imgHeight, needParttern);
			}
		}
	}
    
    protected void bindPhotos(List imageUrlList, int width, int height, boolean needParttern) {
		String originImg = "imgUrl";
		if (!TextUtils.isEmpty(originImg)) {
			// By default the width limit is the screen width converted to dp: a 1080 px screen at
			// density 3 gives 360.
			int maxWidth = DensityUtils.px2dip(getActivity(), imageMaxWidth);
			if (width != 0) {
				maxWidth = width;
			}
			int maxHeight = 10000;
			if (height != 0) {
                maxHeight = width;
			}
			for (int i = 0; i < imageUrlList.size(); i++) {
                ImageView img = (ImageView)imageViews.get(i);
                img.setBackgroundColor(getResources().getColor(R.color.post_photo_bg));
                img.setTag(imageUrlList.get(i));
				// The index is stored under the image id key so that handlers can tell which photo
				// of a set was touched.
				img.setTag(R.id.image, i);

				boolean isCropped = false;
				int imageHeight = (Integer)imageHeights.get(i);
				// The image view's height is fixed before loading so the list does not jump; the
				// old bitmap is cleared first.
				if (imageHeight != 0 && needParttern) {
					img.setImageBitmap(null);
					ViewGroup.LayoutParams layoutParams = img.getLayoutParams();

					View cropTipView = i < cropTips.size() ? (View)cropTips.get(i) : null;

					// 超过最大高度时裁剪并显示提示
					if (imageHeight > ImageLoader.MAX_HEIGHT) {
						isCropped = true;
						imageHeight = ImageLoader.MAX_HEIGHT;
						
						if (cropTipView != null) {
							cropTipView.setVisibility(View.VISIBLE);
						}
					} else {
						if (cropTipView != null) {
							cropTipView.setVisibility(View.GONE);
						}
					}
					layoutParams.height = imageHeight;
					img.setLayoutParams(layoutParams);
				}
				if (imageUrlList.get(i) != null) {
					img.setVisibility(View.VISIBLE);
					if (dashboardDivider != null) {
						dashboardDivider.setVisibility(View.VISIBLE);
					}
					String newImageUrl = ImageLoader.getInstance().buildUrl((String)imageUrlList.get(i), maxWidth, maxHeight, false, false, isCropped);
					// The untagged key ends up holding the built URL that is actually loaded,
					// replacing the raw URL set earlier.
					img.setTag(newImageUrl);
					loadImage(img, newImageUrl);
				}
			}
		}
	}
    
    private void loadImage(ImageView imgView, String imageUrl) {
		// 内存缓存中已有唯一一张图时直接显示
		List<Bitmap> cachedBitmaps = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl, UAppApplication.getInstance().getImageLoader().getMemoryCache());
		// Only an unambiguous hit, exactly one cached bitmap for the URI, is shown directly,
		// stretched to fit and with the divider hidden; zero or several hits go through the
		// asynchronous loader.
		if (cachedBitmaps != null && cachedBitmaps.size() == 1) {
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (dashboardDivider != null) {
				dashboardDivider.setVisibility(View.GONE);
			}
			imgView.setImageBitmap(cachedBitmaps.get(0));
		} else {
			UAppApplication.getInstance().getImageLoader().displayImage(imageUrl, imgView, displayOptions, new PhotoLoadCallback(this, imgView));
		}
	}
    
    
    public String getPhotoLinks() {
		return photoLinks;
	}
    
    public String getPostJsonString() {
		return postJson.toString();
	}
    
    public void showShareMenu() {
		// Without a blog page URL, the menu does not open.
		if (!TextUtils.isEmpty(blogPageUrl)) {
			MenuPopupWindow menu = new MenuPopupWindow(getActivity());
			menu.addItem("LOFTER打开", new OpenQuarorixAction(this, menu));
			menu.addItem("浏览器打开", new OpenInBrowserAction(this, menu));
			menu.addItem("复制链接", new CopyLinkAction(this, menu));
			menu.addItem("分享到", new SharePostAction(this, menu));
			menu.show();
		}
	}
    
    /**
     * Created on first use with its start, completion and error listeners attached;
     * releaseVideoPlayer clears it so the next call builds a fresh one.
     */
    final VideoPlayer getVideoPlayer() {
		if (videoPlayer == null) {
			videoPlayer = new VideoPlayerImpl();
			videoPlayer.setOnStartListener(new PlayerStartListener(this));
			videoPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
			videoPlayer.setOnErrorListener(new PlayerErrorListener(this));
		}
		return videoPlayer;
	}
    
    /**
     * Depends on the video-only views from createPostView and on the first image sitting inside a
     * FrameLayout.
     */
    private void stopVideoPlayback(boolean isError) {
		getVideoPlayer().stop();
		getVideoPlayer().reset();
		
		FrameLayout parent = (FrameLayout) ((ImageView) imageViews.get(0)).getParent();
		// The wait layer is detached from the first image's parent, and the cover image then fades
		// back in under the play button.
		parent.removeView(scanWaitView);
		scanWaitView.invalidate();
		((ImageView) imageViews.get(0)).startAnimation(fadeInAnimation);
		videoPlayButton.setVisibility(View.VISIBLE);
		if (videoOriginUrl != null) {
			VideoLauncher.getInstance().stop(Uri.parse(videoOriginUrl));
		}
		// Only the error path shows a message to the user; a normal stop stays silent.
		if (isError) {
			AppUtils.showToast(getActivity(), "该手机暂不支持视频播放", false);
		}
	}
    
    /**
     * Synchronized so that two concurrent callers cannot both stop and release the same player.
     */
    public synchronized void releaseVideoPlayer() {
		if (videoPlayer != null) {
			stopVideoPlayback(false);
			
			videoPlayer.release();
			videoPlayer = null;
		}
	}

}
