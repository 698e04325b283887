/*
 * Full-screen pager over a list of PhotoInfo items passed in the intent, with one indicator dot
 * per photo, an exif panel, a black fade mask and a long-press menu. loadImage either posts a
 * cached result for the initial page at once or hands ImageLoader an ImageCallback. Results are
 * packed by postImageResult into handler messages (what 0) keyed by a soft-reference map of pages,
 * and handleImageMessage shows them. While the initial page's low-resolution image is loading, its
 * later results are parked in pendingMessage until onImageDisplayed replays them. Exif JSON comes
 * from a static LRU cache or an exif.api request; its "valid" flag arrives as what 1 and shows or
 * hides the back button.
 */
package com.quarorix.uapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarorix.uapp.UAppApplication;
import com.quarorix.uapp.archive.PhotoPageView;
import com.quarorix.uapp.model.PhotoInfo;
import com.quarorix.uapp.util.ApiClient;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp.util.DensityUtils;
import com.quarorix.uapp.util.ImageLoader;
import com.quarorix.uapp.widget.ImageViewTouchPager;
import com.quarorix.uapp.widget.MenuPopupWindow;
import com.quarorix.uapp.widget.photoview.PhotoPageListener;
import com.quarorix.uapp902514.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoViewActivity extends android.support.v4.app.FragmentActivity implements View.OnClickListener, View.OnLongClickListener, PhotoPageListener{

	private final String TAG = "PhotoViewActivity";
	/**
	 * When present, back on the initial page plays the mask fade-out instead of finishing at once,
	 * and onCreate does not fade in by itself.
	 */
	Rect originalRect;
	/**
	 * Elements are cast to PhotoInfo on every use; a null list makes onCreate return before any
	 * layout is set.
	 */
	List urlList;

	int currentIndex; 
	/**
	 * The index the screen opened on; first-load, cache and pending-message rules apply only to
	 * it.
	 */
	int initialIndex;
	/**
	 * Holds the page left behind, so updateIndicator can grey its dot.
	 */
	private int previousIndex;
	ImageViewTouchPager pager;
	Timer timer;
	ExifTimerTask hideMaskTask;

	private TextView exifMake,exifModel,exifFocal,exifAperture,exifExposure,exifIso,exifBias,exifLens;

	View exifPanel;
	LinearLayout navigationLayout; 
	View blackMask;
	View backButton;

	long animDuration = 500L;  
	long lastChangeTime = 0L;    
	/**
	 * Replaced with a true instance when the first low-resolution result arrives, and reset to
	 * false in onImageDisplayed; while true, results for the initial page are deferred.
	 */
	private AtomicBoolean loading = new AtomicBoolean();   

	static ImageLoader imageLoader;
	/**
	 * Static, so cached exif strings outlive this activity; keyed by photo URL, holding up to 1000
	 * entries with the default size of one per entry.
	 */
	static android.support.v4.util.LruCache exifCache = new android.support.v4.util.LruCache(1000);

	/**
	 * 1 when the system auto-rotate setting is on, as read in onResume.
	 */
	int autoRotateSetting = 0;

	MenuPopupWindow actionMenu;

	/**首页加载完成前暂存的消息*/
	private Message pendingMessage;

	PhotoHandler handler = new PhotoHandler(this);

	/**
	 * Stays true until handleImageMessage shows the initial page's first result while that page is
	 * current.
	 */
	private boolean firstLoad = true;

	/**
	 * 0 for landscape, 1 for any other orientation.
	 */
	int orientation;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		((UAppApplication)this.getApplication()).addActivity(this);	

		urlList = (List)getIntent().getSerializableExtra("urlList");
		// Defaults to page 0 when the caller gives no index.
		currentIndex = this.getIntent().getIntExtra("index",0);
		initialIndex = currentIndex;
		originalRect = (Rect)this.getIntent().getParcelableExtra("originalRect");
		previousIndex = currentIndex;
		if(urlList == null) return;
		// A daemon timer, so it does not keep the process alive; onDestroy cancels it.
		timer = new Timer(true); 
		imageLoader = ImageLoader.getInstance();
		setContentView(R.layout.photo_view_screen);
		blackMask = findViewById(R.id.black_mask);
		pager = (ImageViewTouchPager)findViewById(R.id.photo_view_root);	


		pager.setClickable(true); 
		pager.setPageMargin(30);
		// The adapter and starting page are set only when the pager has no adapter yet.
		ImagePagerAdapter pagerAdapter = (ImagePagerAdapter)pager.getAdapter();
		if(pagerAdapter == null) {
			pagerAdapter = new ImagePagerAdapter(this, getSupportFragmentManager());
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(currentIndex);			
		}
		PageChangeListener pageChangeListener = new PageChangeListener(this);
		pager.setOnPageChangeListener(pageChangeListener);


		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			pager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE); 
		}

		backButton = this.findViewById(R.id.back_nav_button);
		navigationLayout = (LinearLayout)findViewById(R.id.navigation_layout);
		// Must run after navigationLayout is found, since it adds the dots to it.
		setupPageIndicators();
		exifPanel = findViewById(R.id.photo_view_exif);
		exifMake = (TextView)exifPanel.findViewById(R.id.view_exif_make);
		exifModel = (TextView)exifPanel.findViewById(R.id.view_exif_modle);
		exifFocal = (TextView)exifPanel.findViewById(R.id.view_exif_focal);
		exifAperture = (TextView)exifPanel.findViewById(R.id.view_exif_aperture);
		exifExposure = (TextView)exifPanel.findViewById(R.id.view_exif_exposureTime);
		exifIso = (TextView)exifPanel.findViewById(R.id.view_exif_iso);
		exifBias = (TextView)exifPanel.findViewById(R.id.view_exif_exposureBias);
		exifLens = (TextView)exifPanel.findViewById(R.id.view_exif_lens);

		exifPanel.setOnClickListener(new ExifClickListener(this));
		backButton.setOnClickListener(new BackClickListener(this));
		hideMaskTask = new ExifTimerTask(this);
		// Runs once, 2000 ms after creation, on the timer's thread.
		timer.schedule(hideMaskTask, 2000);
		blackMask.setVisibility(View.INVISIBLE);

		if(originalRect == null){
			// Without a source rect the mask fades in right away; with one, showFadeIn is left to
			// a later call.
			showFadeIn();
		}

		actionMenu = new MenuPopupWindow(this);
		actionMenu.addItem("保存", new SaveClickListener(this));

		rotationObserver = new RotationObserver(this,handler);
		// Watches the auto-rotate system setting; onDestroy unregisters the observer.
		this.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, rotationObserver);		
	}
	
	/**内容旋转观察者*/
	private ContentObserver rotationObserver;

	@Override
	protected void onResume() {
		super.onResume();
		autoRotateSetting = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0); 
		// Before the first image is shown the orientation is left alone here; onImageDisplayed
		// applies the sensor setting later.
		if(!firstLoad){
			if(autoRotateSetting == 1){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((UAppApplication)this.getApplication()).removeActivity(this);
		if(actionMenu != null){
			actionMenu.dismiss();
		}
		if(rotationObserver != null){
			this.getContentResolver().unregisterContentObserver(rotationObserver);
		}
		if(timer != null){
			timer.cancel();
		}
		
		// Releases the application's reference to the transition view so it does not outlive this
		// screen.
		if(UAppApplication.getInstance().getTransitionImageView() != null){
			UAppApplication.getInstance().setTransitionImageView(null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			orientation = 0;
		}else{
			orientation = 1;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	private void unlockOrientation(){
		// Requests sensor portrait, which allows portrait and reverse portrait only; this constant
		// exists from API 9, hence the version check in onBackPressed.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Override
	public void onBackPressed() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			unlockOrientation();
		}
		
		// Only a return to the starting photo with a known source rect gets the 250 ms mask fade;
		// FadeAnimationListener handles what follows.
		if(currentIndex==initialIndex && originalRect != null){
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration(250L);
			fadeOut.setAnimationListener(new FadeAnimationListener(this));
			blackMask.startAnimation(fadeOut);
		}else{
			ImageView targetImage = UAppApplication.getInstance().getTransitionImageView();
			if(targetImage != null){
				// Makes the source thumbnail visible again, since showFadeIn hid it.
				targetImage.setVisibility(View.VISIBLE);
			}
			this.finish();
			overridePendingTransition(R.anim.hold, R.anim.fade_out);
		}
	}

	final void showExifInfo(){
		// Does nothing on a cache miss; a missing key throws and stops the fills, so fields before
		// it get new text while later ones keep their old text.
		String key = ((PhotoInfo)urlList.get(currentIndex)).getUrl();
		String exifJson = (String)exifCache.get(key);
		if(exifJson != null){
			try {
				JSONObject exif = new JSONObject(exifJson);				
				exifMake.setText(exif.getString("make"));
				exifModel.setText(exif.getString("model"));
				exifFocal.setText(exif.getString("focalLength"));
				exifAperture.setText(exif.getString("apertureValue"));
				exifExposure.setText(exif.getString("exposureTime"));
				exifIso.setText(exif.getString("isoSpeedRatings"));
				exifBias.setText(exif.getString("exposureBiasValue"));
				exifLens.setText(exif.getString("lens"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setupPageIndicators(){
		if(urlList.size() > 1){
			// One dot per photo in list order, so child i of navigationLayout matches photo i,
			// which updateIndicator relies on.
			for(int i = 0; i < urlList.size(); i++){
				int back = R.drawable.photo_view_grayicon;
				if(currentIndex == i){
					back = R.drawable.photo_view_whiteicon;
				}
				ImageView pageIndicator = new ImageView(this);
				pageIndicator.setImageResource(back);
				pageIndicator.setPadding(0, 0, DensityUtils.dip2px(this, 10), 0);
				navigationLayout.addView(pageIndicator);
			}
			navigationLayout.setVisibility(View.VISIBLE);
			navigationLayout.postDelayed(new IndicatorRunnable(this), 2000);
		}else{
			// A single photo gets no dots.
			navigationLayout.setVisibility(View.GONE);
		}		
	}

	private void updateIndicator(){
		if(urlList.size() > 1){
			// When the previous and current indexes are equal, the second call wins and the dot
			// stays white.
			ImageView prev = (ImageView)navigationLayout.getChildAt(previousIndex);  
			ImageView curr = (ImageView)navigationLayout.getChildAt(currentIndex);
			prev.setImageResource(R.drawable.photo_view_grayicon);
			curr.setImageResource(R.drawable.photo_view_whiteicon);
		}
	}

	/**加载PageView中的图片*/
	public void loadImage(PhotoPageView page){
		Bundle args = page.getArguments();
		if(args.isEmpty()) return;
		String url = args.getString("image_url");
		int index = args.getInt("photo_index");
		// Ties this page to its result messages; for example index 3 and url "a.jpg" give the hash
		// of "3_a.jpg", which later comes back as arg2.
		int key = (index+"_"+url).hashCode();
		if(url != null){
			// Held softly so the map does not keep a discarded page alive.
			SoftReference<PhotoPageView> soft = new SoftReference<PhotoPageView>(page);
			softRefs.put(key,soft); 

			PhotoInfo info = (PhotoInfo)urlList.get(index);
			int widthDip = 0;int heightDip = 0;int oriWidth = 0;
			boolean isGif = false;
			int ow = info.getOriginalWidth(); 
			if(ow != 0){
				// The original height scaled to the screen width in pixels, e.g. 2000x3000 on 1080
				// px gives 3000*1080/2000 = 1620.
				int scaledHeight = info.getOriginalHeight()*info.getWidthPix()/ow;
				if(scaledHeight<=ImageLoader.maxTextureSize){   
					Log.v(TAG,"ow:"+ow+",response.getWidthPix():"+info.getWidthPix());
					// Only originals no wider than the screen load fit-to-width, with a 10000
					// height cap; wider ones that fit one texture keep sizes 0.
					if(ow <= info.getWidthPix()){ 
						widthDip = info.getWidthDip();
						fitToWidth.put(index, true);
						heightDip = 10000;
					}
				}else{   
					// Too tall for one texture: the original width is passed on for tiled display.
					tiled.put(index, true);
					oriWidth = ow;
				}
				
				if(url.endsWith(".gif")){
					fitToWidth.put(index, false);
					oriWidth = ow;
					isGif = true;
					// A gif overrides both branches: no fit-to-width and no size limits.
					widthDip = heightDip = 0;
				}
				// Only the initial page checks the cache; an unset tiled or fitToWidth entry reads
				// as false.
				if(index == initialIndex && imageLoader.isCached(url, info.getWidthDip(), 10000, tiled.get(index))){
					postImageResult(index,key,imageLoader.getCached(url, info.getWidthDip(), 10000, tiled.get(index)),oriWidth,isGif,fitToWidth.get(index));
					if(fitToWidth.get(index)){
						// A fit-to-width cached hit needs no further load; other hits still fall
						// through to the full load below.
						return;
					}
					if(isGif && !firstLoad){
						page.showProgress(false);
					}
				}else{
					page.showProgress(false);
				}
			}else{
				page.showProgress(false);
			}
			Log.d(TAG, "widthDip："+widthDip+",heightDip:"+heightDip);
			imageLoader.load(url, new ImageCallback(this, index, key, oriWidth, isGif), widthDip, heightDip, true,page.getProgressListener());			
		}else{
			// A null URL posts a null result marked final.
			postImageResult(index,key,null,0,false,true);
		}
	}

	/**发送加载结果*/
	@SuppressWarnings("unchecked")
	void postImageResult(int index, int key, Object obj, int oriWidth, boolean isGif,boolean showFinal){
		// arg1 is the photo index, arg2 the softRefs key, and obj the image object or null.
		Message msg = Message.obtain();
		msg.arg1 = index;
		msg.arg2 = key;
		msg.what = 0;
		msg.obj = obj;
		Bundle data = new Bundle();
		data.putInt("oriWidth", oriWidth);
		data.putBoolean("isGif", isGif);
		data.putBoolean("showFinal", showFinal);
		msg.setData(data);
		/**只需要低图*/
		if(!showFinal && firstLoad){
			loading = new AtomicBoolean(true);
			handleImageMessage(msg);
			return;
		}
		/**第一页没有加载完*/
		if(index == this.initialIndex && loading.get()){
			// Only the latest deferred result is kept; onImageDisplayed replays it.
			pendingMessage = msg;
		}else{
			handler.sendMessage(msg);
		}	
	}

	void handleImageMessage(Message message){
		Log.v(TAG, "msg.arg1:"+message.arg1+",currentPos:"+this.currentIndex);
		SoftReference<PhotoPageView> ref = softRefs.get(message.arg2);
		// No registered page means the result is dropped without recycling.
		if(ref == null) return;
		PhotoPageView page = ref.get();

		// Registers the page for the current index when the pager has none yet, even if page is
		// null.
		if(pager.getCurrentView()==null && message.arg1 == this.currentIndex){
			pager.setCurrentView(page);
		}
		if(page != null && !this.isFinishing()){
			boolean firstLoadSucc = false;
			// True only once: the initial page's first result while the user is still on that
			// page.
			if(message.arg1 == initialIndex && currentIndex == initialIndex && firstLoad){ 
				firstLoad = false;
				firstLoadSucc = true;
			}			
			page.showImage(message.obj, message.getData().getInt("oriWidth"), firstLoadSucc, message.getData().getBoolean("isGif"),message.getData().getBoolean("showFinal"));
		}else{
			// The page is gone or the activity is finishing, so the image object is released
			// instead.
			PhotoPageView.recycleImage(message.obj);
			Log.v(TAG, "recyle:"+message.arg1);
		}
	}

	void handleExifValid(Message message){
		if(message.arg1 == this.currentIndex){
			// obj must be a Boolean, as loadExif puts it.
			boolean valid = (Boolean)message.obj;
			if(valid){
				backButton.setVisibility(View.VISIBLE);
			}else{
				backButton.setVisibility(View.GONE);
			}
		}
	}

	/** 页面手势切换监听*/
	public void onPageSelected(int position) {
		// The old index is kept before the update so updateIndicator greys the right dot.
		this.previousIndex = currentIndex;
		this.currentIndex = position;
		blackMask.setVisibility(View.VISIBLE);
		updateIndicator();

		String url = ((PhotoInfo)urlList.get(position)).getUrl();
		String exif = (String)exifCache.get(url);
		if(exif == null){
			// Hidden until exif for this photo is known to be valid.
			backButton.setVisibility(View.GONE);
		}
		loadExif(currentIndex);
	}

	@SuppressWarnings("unchecked")
	void loadExif(int position){ 
		String url = ((PhotoInfo)urlList.get(position)).getUrl();
		String exif = (String)exifCache.get(url);
		// On a miss the exif.api request is sent with the URL as "image", and ExifCallback
		// receives the URL and position.
		if(exif == null){
			Map<String, String> params = new HashMap<String, String>();
			params.put("image", url);
			com.loopj.android.http.RequestParams requestParams = new com.loopj.android.http.RequestParams(params);
			ApiClient.request("exif.api", requestParams, new ExifCallback(this, url, position));			
		}else{
			boolean valid = false;
			try{
				JSONObject json = new JSONObject(exif);
				valid = json.getBoolean("valid");
			}catch (Exception e) {}
			Message msg = Message.obtain();
			msg.arg1 = position;
			msg.what = 1;
			msg.obj = valid;
			// The flag is sent only if the position is still the current page.
			if(position == currentIndex){
				this.handler.sendMessage(msg);
			}	
		}
	}

	/**
	 * Maps the hash key from loadImage to its page; concurrent, since loads can register pages
	 * while results are read.
	 */
	private final ConcurrentHashMap<Integer, SoftReference<PhotoPageView>> softRefs = new ConcurrentHashMap<Integer, SoftReference<PhotoPageView>>();

	@Override
	public void onImageDisplayed() {
		// Auto-rotate is enabled only after an image is on screen.
		if(autoRotateSetting == 1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		if(currentIndex == initialIndex){
			/**第一页图片加载完成*/
			if(!fitToWidth.get(initialIndex)){
				ImagePagerAdapter pagerAdapter = (ImagePagerAdapter)pager.getAdapter();
				PhotoPageView page = pagerAdapter.getPage(initialIndex);
				if(!page.isFinalImageShown()){
					page.showProgress(false);
				}

				if(pendingMessage != null){
					// Replays the result deferred while loading was true; the message stays in the
					// field afterward.
					handleImageMessage(pendingMessage);    
				}
			}
		}
		// Clears the flag only if it was set; otherwise it has no effect.
		loading.compareAndSet(true, false); 
	}

	@Override
	public void showFadeIn() { 
		blackMask.setVisibility(View.VISIBLE);
		loadExif(currentIndex);  
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(150L);
		// fillAfter keeps the mask opaque after the 150 ms fade ends.
		fadeIn.setFillAfter(true);
		blackMask.startAnimation(fadeIn);
		ImageView targetImage = UAppApplication.getInstance().getTransitionImageView();
		if(targetImage != null){
			// Hides the source thumbnail so only the pager's copy shows during the transition.
			targetImage.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Per-index flags set in loadImage; indexes never set read as false.
	 */
	SparseBooleanArray fitToWidth = new SparseBooleanArray();
	private SparseBooleanArray tiled = new SparseBooleanArray();

	@Override
	public void onClose() {
		finish();
	}




	@Override
	public boolean onLongClick(View v) {
		PhotoInfo photoInfo = (PhotoInfo)urlList.get(currentIndex);
		if(photoInfo.isProtected()){
			AppUtils.showToast(this, "©"+photoInfo.getAuthor()+"\n作品保护已开启");
		}else{
			int widthDip = 0;
			int maxHeightDip = 0;
			// Uses the same size arguments as the fit-to-width load, or 0 and 0 otherwise, so the
			// cache check looks up the same variant.
			if(fitToWidth.get(currentIndex)){
				widthDip = photoInfo.getWidthDip();
				maxHeightDip = 10000;
			}
			ImagePagerAdapter pagerAdapter = (ImagePagerAdapter)pager.getAdapter();
			PhotoPageView pageView = pagerAdapter.getPage(currentIndex);
			// The menu appears only when the page's image is loaded and that non-tiled variant is
			// cached.
			if(pageView.isImageLoaded()){
				if(imageLoader.isCached(photoInfo.getUrl(), widthDip, maxHeightDip,false)){
					actionMenu.show();
				}
			}
		}
		// Always consumes the long press.
		return true;
	}

	@Override
	public void onClick(View v) { 
		// The panel is hidden before running the same back logic as the hardware key.
		exifPanel.setVisibility(View.GONE);
		onBackPressed();  
	}


	@Override
	public void onProgress(int progress) {
		// runOnUiThread runs the update at once on the UI thread and posts it from any other
		// thread.
		runOnUiThread(new ProgressRunnable(this,progress));
	}
}
