/*
 * Hosts one PostPagerFragment in the content frame, built from the "postId" and "tagName" extras,
 * and registers the activity with the application while it lives. It slides in from the right and
 * out to the left.
 */
package com.quarorix.uapp.activity;

import android.os.Bundle;

import com.quarorix.uapp.UAppApplication;
import com.quarorix.uapp.archive.PostPagerFragment;
import com.quarorix.uapp902514.R;

public class PostActivity extends BaseActivity{
	
	protected void initContentView() {
		setContentView(R.layout.content_frame);
	}

	@Override     
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 ((UAppApplication)this.getApplication()).addActivity(this);
		 // Called right after super.onCreate so the entry slide replaces the default transition.
		 overridePendingTransition(R.anim.slide_from_right, R.anim.hold);  
		 initContentView();
		 // getExtras() must be non-null. A missing postId reads as 0 and a missing tagName as
		 // null; both go to PostPagerFragment.
		 long postId = getIntent().getExtras().getLong("postId");
		 String tagName = getIntent().getExtras().getString("tagName");
		 PostPagerFragment pagerFragment = new PostPagerFragment(postId, tagName);
		 // replace swaps out anything already in the frame, so only this pager fragment is shown.
		 getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, pagerFragment).commit();
	}	
	
	protected void onDestroy(){
		super.onDestroy();
		 ((UAppApplication)this.getApplication()).removeActivity(this);
	}
	
	public void finish() {
		super.finish();  
	    // Set after super.finish() so the exit uses the hold and slide-to-left pair.
	    overridePendingTransition(R.anim.hold, R.anim.slide_from_left);
	}

	
}
