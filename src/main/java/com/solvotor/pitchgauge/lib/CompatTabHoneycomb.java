/*
 * Wraps a platform ActionBar.Tab: the setters pass text, icon and listener on to it, and getTab
 * returns it for the tab helper to add. The tab reports its own events to this class, which begins
 * a support FragmentTransaction, lets the listener add to it and commits it.
 */
package com.solvotor.pitchgauge.lib;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * A tab of the platform action bar. Its callbacks reach the CompatTabListener with a support
 * FragmentTransaction, committed once the listener is done.
 */
public class CompatTabHoneycomb extends CompatTab implements ActionBar.TabListener {

    private final ActionBar.Tab mTab;
    private CompatTabListener mCallback;
    private Fragment mFragment;

    protected CompatTabHoneycomb(FragmentActivity activity, String tag) {
        super(activity, tag);
        // The activity must have an action bar, since the tab is made from it here.
        mTab = activity.getActionBar().newTab();
    }

    @Override
    public CompatTab setText(int resId) {
        mTab.setText(resId);
        return this;
    }

    @Override
    public CompatTab setIcon(int resId) {
        mTab.setIcon(resId);
        return this;
    }

    @Override
    public CompatTab setTabListener(CompatTabListener listener) {
        mCallback = listener;
        // mTab reports its events to this object only after this call, and each of them goes on to
        // the listener stored here.
        mTab.setTabListener(this);
        return this;
    }

    @Override
    public CompatTab setFragment(Fragment fragment) {
        mFragment = fragment;
        return this;
    }

    @Override
    public Drawable getIcon() {
        return mTab.getIcon();
    }

    @Override
    public CharSequence getText() {
        return mTab.getText();
    }

    @Override
    public Object getTab() {
        return mTab;
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public CompatTabListener getCallback() {
        return mCallback;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
        // The platform transaction passed in is ignored; a support one is begun here so the
        // listener can work with support fragments, and it is committed after the listener
        // returns.
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        mCallback.onTabSelected(this, ft);
        ft.commit();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        mCallback.onTabUnselected(this, ft);
        ft.commit();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        mCallback.onTabReselected(this, ft);
        ft.commit();
    }
}
