package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the legacy AdMob banner view. No ad server exists here: a load delivers no ad and
 * reports nothing to its listener (a reported failure would make the caller build a new banner).
 */
public class AdView extends FrameLayout implements Ad {
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }
}
