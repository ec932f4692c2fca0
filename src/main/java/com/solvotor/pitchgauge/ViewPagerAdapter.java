/*
 * Page i shows the drawable named by entry i, so ["a", "b"] gives two pages.
 */
package com.solvotor.pitchgauge;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One page for each drawable name, each shown by a CutLevelTabInnerFragment.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final String[] mImageNames;

    public ViewPagerAdapter(Context context, FragmentManager manager, String[] imageNames) {
        super(manager);
        mContext = context;
        mImageNames = imageNames;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a page whose fragment it does not already hold,
        // so pages are not rebuilt on each swipe.
        return CutLevelTabInnerFragment.newInstance(mContext, mImageNames[position]);
    }

    @Override
    public int getCount() {
        return mImageNames.length;
    }
}
