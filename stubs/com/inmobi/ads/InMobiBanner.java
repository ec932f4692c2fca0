package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for InMobi's banner view. No ad server exists here: a load delivers no ad and reports
 * nothing to its listener.
 */
public class InMobiBanner extends FrameLayout {
    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setListener(BannerAdListener bannerAdListener) {
    }

    public void load() {
    }

    public abstract static class BannerAdListener {
        public abstract void onAdLoadSucceeded(InMobiBanner banner);

        public abstract void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        public abstract void onAdDisplayed(InMobiBanner banner);

        public abstract void onAdDismissed(InMobiBanner banner);

        public abstract void onAdInteraction(InMobiBanner banner, Map params);

        public abstract void onUserLeftApplication(InMobiBanner banner);

        public abstract void onAdRewardActionCompleted(InMobiBanner banner, Map rewards);
    }
}
