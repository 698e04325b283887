/*
 * Hosts one ArchiveFragment in the content frame and registers the activity with the application
 * for its lifetime. It reads an optional "tagName" extra that callers can get through getTagName,
 * and slides in from the right and out to the left.
 */
package com.quarorix.uapp.activity;

import android.os.Bundle;

import com.quarorix.uapp.UAppApplication;
import com.quarorix.uapp.archive.ArchiveFragment;
import com.quarorix.uapp902514.R;

public class ArchiveActivity extends BaseActivity{
	
	protected void initContentView() {
		setContentView(R.layout.content_frame);
	}


	private String tagName;

	public String getTagName() {
		return tagName;
	}


	protected void readTagName() {
		// Null when the intent has no "tagName" extra.
		tagName = getIntent().getStringExtra("tagName");
	}


	@Override     
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 ((UAppApplication)this.getApplication()).addActivity(this);
		 overridePendingTransition(R.anim.slide_from_right, R.anim.hold);  
		 initContentView();
		 // The tag is read before the fragment is created and added, so getTagName already returns
		 // the extra by then.
		 readTagName();		 	  
		 ArchiveFragment archiveFragment = new ArchiveFragment();
		 getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, archiveFragment).commit();
	}	
	
	
	
	protected void onDestroy(){
		super.onDestroy();
		 ((UAppApplication)this.getApplication()).removeActivity(this);
	}
	
	public void finish() {
		super.finish();  
	    // Set after super.finish() so the exit uses the hold and slide-to-left pair instead of the
	    // default transition.
	    overridePendingTransition(R.anim.hold, R.anim.slide_from_left);
	}
	
	
	
	
}
