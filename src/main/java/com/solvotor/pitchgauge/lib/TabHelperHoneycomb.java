/*
 * setUp switches the action bar to tab navigation and addTab adds each CompatTab's platform tab;
 * the selected index is saved with the instance state and restored when still in range.
 */
package com.solvotor.pitchgauge.lib;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Puts the tabs on the platform action bar.
 */
public class TabHelperHoneycomb extends TabHelper {

    private static final String SELECTED_TAB = "selectedTabIndex";

    protected TabHelperHoneycomb(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void setUp() {
        mActivity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }

    @Override
    public void addTab(CompatTab tab, boolean setSelected) {
        // The cast holds for tabs whose getTab returns an ActionBar.Tab, as CompatTabHoneycomb's
        // does.
        mActivity.getActionBar().addTab((ActionBar.Tab) tab.getTab(), setSelected);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SELECTED_TAB, mActivity.getActionBar().getSelectedNavigationIndex());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        ActionBar actionBar = mActivity.getActionBar();
        int selected = savedInstanceState.getInt(SELECTED_TAB, -1);
        // -1 when nothing was saved; with 3 tabs, a saved 2 is selected while 5 is ignored.
        if (selected >= 0 && selected < actionBar.getTabCount()) {
            actionBar.setSelectedNavigationItem(selected);
        }
    }
}
