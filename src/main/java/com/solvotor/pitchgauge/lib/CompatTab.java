/*
 * Abstract tab that keeps its owning activity and a string tag, while subclasses supply the text,
 * icon, listener and fragment through setters and matching getters.
 */
package com.solvotor.pitchgauge.lib;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class CompatTab {
	final FragmentActivity mActivity;
	final String mTag;
	
	protected CompatTab(FragmentActivity activity, String tag) {
		mActivity = activity;
		mTag = tag;
	}
	
	public String getTag() {
		return mTag;
	}
	
	/**
	 * Each setter returns a CompatTab, so calls can be chained while a tab is built.
	 */
	public abstract CompatTab setText(int resId);
	public abstract CompatTab setIcon(int resId);
	public abstract CompatTab setTabListener(CompatTabListener listener);
	public abstract CompatTab setFragment(Fragment fragment);
	public abstract Drawable getIcon();
	public abstract CharSequence getText();
	public abstract Object getTab();
	public abstract Fragment getFragment();
	public abstract CompatTabListener getCallback();
}
