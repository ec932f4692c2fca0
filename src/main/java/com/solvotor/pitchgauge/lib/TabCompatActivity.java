/*
 * Fragment activity base that builds its tab helper in onCreate and passes saved and restored
 * state to it, so the helper can keep tab state across recreation.
 */
package com.solvotor.pitchgauge.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class TabCompatActivity extends FragmentActivity {

	TabHelper mTabHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTabHelper = TabHelper.createInstance(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mTabHelper.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mTabHelper.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Calls setUp on every access and needs onCreate to have run first, because mTabHelper is null
	 * until then.
	 */
	protected TabHelper getTabHelper() {
		mTabHelper.setUp();
		return mTabHelper;
	}
}
