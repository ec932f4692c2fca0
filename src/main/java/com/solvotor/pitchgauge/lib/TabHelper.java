/*
 * Factory and base for tab helpers: createInstance always builds a Honeycomb helper, and newTab
 * always builds a Honeycomb tab bound to the same activity. Setup, adding tabs and saving or
 * restoring state are left to the subclass.
 */
package com.solvotor.pitchgauge.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class TabHelper {
	
	protected FragmentActivity mActivity;
	
	protected TabHelper(FragmentActivity activity) { mActivity = activity; }
	public static TabHelper createInstance(FragmentActivity activity) {
		return new TabHelperHoneycomb(activity);
	}
	
	public CompatTab newTab(String tag) {
		return new CompatTabHoneycomb(mActivity, tag);
	}
	
	public abstract void setUp();
	public abstract void addTab(CompatTab tab, boolean setSelected);
	protected abstract void onSaveInstanceState(Bundle outState);
	protected abstract void onRestoreInstanceState(Bundle savedInstanceState);
}
