/*
 * Callbacks for a tab being selected, selected again or left, each given the tab and a fragment
 * transaction to work in.
 */
package com.solvotor.pitchgauge.lib;

import android.support.v4.app.FragmentTransaction;

public interface CompatTabListener {
	public void onTabSelected(CompatTab tab, FragmentTransaction ft);
	public void onTabReselected(CompatTab tab, FragmentTransaction ft);
	public void onTabUnselected(CompatTab tab, FragmentTransaction ft);
}
