/*
 * Main screen with a sliding menu behind the content, switching among four fragments that share
 * one content frame. Each fragment is created on first selection through showFragment and is shown
 * or hidden after that, never replaced. The menu fragment passes its item views in through
 * setMenuViews so the selected one can be highlighted. On create, a channel update is tried when a
 * network is available. Back asks for exit confirmation instead of closing.
 */
package com.quarorix.uapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.quarorix.uapp.UAppApplication;
import com.quarorix.uapp.archive.ArchiveFragment;
import com.quarorix.uapp.archive.MenuFragment;
import com.quarorix.uapp.archive.PostPagerFragment;
import com.quarorix.uapp.archive.SettingsFragment;
import com.quarorix.uapp.archive.TagListFragment;
import com.quarorix.uapp.config.AppConstants;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp.util.ChannelHelper;
import com.quarorix.uapp.util.DensityUtils;
import com.quarorix.uapp902514.R;

public class IndexActivity extends com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity{

	private SlidingMenu slidingMenu;
	/**
	 * Menu item views whose positions match the fragment indexes; null until setMenuViews is
	 * called.
	 */
	private View[] menuViews;

	/**
	 * Index order is the switch contract: 0 post pager, 1 archive, 2 tag list, 3 settings.
	 */
	private Class [] fragmentClasses = new Class[]{PostPagerFragment.class,ArchiveFragment.class,TagListFragment.class,SettingsFragment.class};
	/**
	 * Lazily filled by showFragment; a null slot means that fragment has not been added yet.
	 */
	private Fragment[] fragments = new Fragment[fragmentClasses.length];


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.c.a.a_2.a(this, "YOUR_APP_KEY", ChannelHelper.getChannel(), "QUARORIX");
		
		((UAppApplication)this.getApplication()).addActivity(this);		

		// The slide-in is applied only when the caller sets EXTRA_SLIDE_IN; otherwise the default
		// transition runs.
		if(getIntent().getBooleanExtra(AppConstants.EXTRA_SLIDE_IN, false)){
			overridePendingTransition(R.anim.slide_from_right, R.anim.hold);  
		}  

		setContentView(R.layout.content_frame);

		// The menu frame gets its own MenuFragment, separate from the content fragments managed in
		// showFragment.
		setBehindContentView(R.layout.menu_frame);
		final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		MenuFragment mFrag = new MenuFragment();
		t.replace(R.id.menu_frame, mFrag);																		
		t.commit();

		setupSlidingMenu();

		ConnectivityManager con=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts as online only when an active network exists and reports itself available.
		boolean networkAvailable=con.getActiveNetworkInfo() != null && con.getActiveNetworkInfo().isAvailable();
		if(networkAvailable){
			try {
				ChannelHelper channelHelper = new ChannelHelper(this);
				channelHelper.update();
			} catch (Exception e) { 
				// a failed channel update is ignored
			}
		}
		
		
	}
		
	private void setupSlidingMenu(){
		slidingMenu = getSlidingMenu();  
		slidingMenu.setFadeDegree(0.70f);

		// The menu takes 0.40625 of the screen width, e.g. 720 px gives (int)292.5 = 292 px.
		slidingMenu.setBehindWidth((int)(0.40625*AppUtils.getScreenWidth(this)));  			
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);  
		slidingMenu.setTouchmodeMarginThreshold(DensityUtils.dip2px(this, AppConstants.MENU_TOUCH_MARGIN_DP));
	}



	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void setMenuViews(View[] views){
		menuViews = views;
	}



	/**
	 * Picks the drag margin, highlights the matching menu view, shows fragment idx and hides the
	 * rest in one transaction, then closes the menu. With canSwitchBack on index 0, the post pager
	 * is also refreshed.
	 */
	public void showFragment(int idx, boolean canSwitchBack){   
		if(fragments == null) return;
		// The tag list page gets a fixed 40 dp margin; every other page uses the configured
		// margin.
		if(idx == 2){
			slidingMenu.setTouchmodeMarginThreshold(DensityUtils.dip2px(this, 40f));
		}else{
			slidingMenu.setTouchmodeMarginThreshold(DensityUtils.dip2px(this, AppConstants.MENU_TOUCH_MARGIN_DP));
		}

		if(menuViews != null){
			for(int i = 0; i < menuViews.length; i++){
				if(idx == i){
					menuViews[i].setSelected(true);
				}else{
					menuViews[i].setSelected(false);
				}
			}
		}

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();

		for (int i = 0; i < fragments.length; i++) {
			if(idx == i){	
				if(fragments[i] == null){
					// Created only on first selection.
					fragments[idx] = Fragment.instantiate(this, fragmentClasses[idx].getName(),null);
					// Removes any fragment the manager already holds under this tag, so the new
					// instance does not sit beside an older one with the same tag.
					hideFragment(i);
					t.add(R.id.content_frame,
							fragments[idx],"uapp-fragment-"+i);
				}else{   
					t.show(fragments[i]);  
				}
				
				if(idx==0 && canSwitchBack){
					((PostPagerFragment)fragments[0]).refresh();
				}
			}else{
				if (fragments[i] != null) {
					t.hide(fragments[i]);
				}
			}
		}
		t.commit();

		// Closes the menu so the chosen content is visible.
		getSlidingMenu().showContent();   
	}

	public void switchTo(int itemIndex) {
		// Menu switches never trigger the post pager refresh.
		showFragment(itemIndex, false);
	}

	private void hideFragment(int index){
		// Tags follow the "uapp-fragment-" plus index pattern used when adding in showFragment.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("uapp-fragment-" + index); 
		if(fragment != null){ 
			if(!fragment.isRemoving()){			
				FragmentTransaction t = getSupportFragmentManager().beginTransaction();
				t.remove(fragment);  
				t.commit();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		AppUtils.confirmExit(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		((UAppApplication)this.getApplication()).removeActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String from = intent.getStringExtra("from");
		// Only a "from" extra of "newcount" triggers the runnable; setIntent above makes later
		// getIntent calls see this intent.
		if("newcount".equals(from)){
			runOnUiThread(new NewCountRunnable(this));
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		com.c.a.a_2.a().b();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.c.a.a_2.a().c();
	}
}
