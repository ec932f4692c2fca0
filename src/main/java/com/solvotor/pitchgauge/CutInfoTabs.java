/*
 * Hosts five cut-level tabs and a bottom ad banner in one activity. Each tab gets a
 * CutLevelTabFragment that shows two images picked by the tab's tag. The static selectedTab index
 * is written by the tab listener, saved with instance state and read back in onCreate to choose
 * which tab opens selected. Ads try AdMob first and switch to a Facebook banner when AdMob reports
 * no fill. Either banner slides the shared adFrameLayout into view once it loads. Flurry sessions
 * open in onStart and close in onStop.
 */
package com.solvotor.pitchgauge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.solvotor.pitchgauge.lib.CompatTab;
import com.solvotor.pitchgauge.lib.CompatTabListener;
import com.solvotor.pitchgauge.lib.TabCompatActivity;
import com.solvotor.pitchgauge.lib.TabHelper;

@SuppressLint("NewApi")
public class CutInfoTabs extends TabCompatActivity {
    private final static String TAG = "CutInfoView";

    Intent intent;
    /**
     * Static, so it is shared between the activity and the static listener class, and it outlives
     * the activity instance; it holds a zero-based tab index from 0 to 4.
     */
    private static int selectedTab;

    AdView adMobView;
    com.facebook.ads.AdView facebookAdView;
    RelativeLayout adFrameLayout;

    Context mContext;
    private boolean isRunningInTabletMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored bundle overrides the static value; on a first launch the static value, or its
        // default of 0, is kept.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("selectedTab");
        }

        mContext = this;
        setContentView(R.layout.cut_info_view_tabs);

        // The resource bool decides the device class: when it is false, the screen may rotate
        // freely; when it is true, the activity is held in portrait, with sensor-chosen portrait
        // direction.
        isRunningInTabletMode = !getResources().getBoolean(R.bool.portrait_for_calculator);

        if (isRunningInTabletMode) {
            setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
        } else {
            setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
        }


        // The frame must be found before createAds runs, because both ad views are added to it.
        adFrameLayout = (RelativeLayout) findViewById(R.id.adviewLayout);
        createAds();

        TabHelper helper = TabHelper.createInstance(this);
        helper.setUp();

        // Each tag is the tab's one-based number as a string; onTabSelected parses it back to an
        // index and builds image names from it, so tags must stay numeric.
        CompatTab tabOne = helper.newTab("1").setText(R.string.TAB_ONE).setIcon(R.drawable.ic_tab_one)
                .setTabListener(new InstantiatingTabListener(this, CutLevelTabFragment.class));

        CompatTab tabTwo = helper.newTab("2").setText(R.string.TAB_TWO).setIcon(R.drawable.ic_tab_two)
                .setTabListener(new InstantiatingTabListener(this, CutLevelTabFragment.class));

        CompatTab tabThree = helper.newTab("3").setText(R.string.TAB_THREE).setIcon(R.drawable.ic_tab_three)
                .setTabListener(new InstantiatingTabListener(this, CutLevelTabFragment.class));

        CompatTab tabFour = helper.newTab("4").setText(R.string.TAB_FOUR).setIcon(R.drawable.ic_tab_four)
                .setTabListener(new InstantiatingTabListener(this, CutLevelTabFragment.class));

        CompatTab tabFive = helper.newTab("5").setText(R.string.TAB_FIVE).setIcon(R.drawable.ic_tab_five)
                .setTabListener(new InstantiatingTabListener(this, CutLevelTabFragment.class));

        // Exactly one tab is added as selected, matching selectedTab; the tabs are always added in
        // the same order. A value outside 0 to 4 matches no branch, and then no tabs are added at
        // all.
        if (selectedTab == 0) {
            helper.addTab(tabOne, true);
            helper.addTab(tabTwo, false);
            helper.addTab(tabThree, false);
            helper.addTab(tabFour, false);
            helper.addTab(tabFive, false);
        } else if (selectedTab == 1) {
            helper.addTab(tabOne, false);
            helper.addTab(tabTwo, true);
            helper.addTab(tabThree, false);
            helper.addTab(tabFour, false);
            helper.addTab(tabFive, false);
        } else if (selectedTab == 2) {
            helper.addTab(tabOne, false);
            helper.addTab(tabTwo, false);
            helper.addTab(tabThree, true);
            helper.addTab(tabFour, false);
            helper.addTab(tabFive, false);
        } else if (selectedTab == 3) {
            helper.addTab(tabOne, false);
            helper.addTab(tabTwo, false);
            helper.addTab(tabThree, false);
            helper.addTab(tabFour, true);
            helper.addTab(tabFive, false);
        } else if (selectedTab == 4) {
            helper.addTab(tabOne, false);
            helper.addTab(tabTwo, false);
            helper.addTab(tabThree, false);
            helper.addTab(tabFour, false);
            helper.addTab(tabFive, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selectedTab", selectedTab);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The AdMob view is null whenever ads are off, so each lifecycle call on it is guarded.
        if (adMobView != null) {
            adMobView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adMobView != null) {
            adMobView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adMobView != null) {
            adMobView.destroy();
        }
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
    }

    /**
     * Builds and loads the AdMob banner once, resumes it on later calls, or drops it when ads are
     * turned off. The banner stays hidden until onAdLoaded calls showAdView.
     */
    public void createAds() {
        if (ApplicationDelegate.shouldShowAds()) {
            if (adMobView == null) {
                adMobView = new AdView(this);

                AdRequest.Builder adBuilder = ApplicationDelegate.getAdBuilder();

                // View.generateViewId only exists from API 17, so older devices leave the view
                // without an id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    adMobView.setId(View.generateViewId());
                }

                AdSize adSize = AdSize.LARGE_BANNER;

                // Converts the screen's pixel width to dp using the system density. At density
                // 2.0, 1600 px becomes 800, wide enough for the leaderboard.
                int adWidth = Math.round(Resources.getSystem().getDisplayMetrics().widthPixels/Resources.getSystem().getDisplayMetrics().density);

                // Screens wider than 727 dp get the leaderboard; anything narrower keeps the large
                // banner.
                if (adWidth > 727) {
                    adSize = AdSize.LEADERBOARD;
                }

                adMobView.setAdSize(adSize);

                adMobView.setAdUnitId("ADMOB_AD_UNIT_ID");

                adMobView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        // Only a no-fill result moves to Facebook; other load errors leave the
                        // AdMob view in place with nothing shown.
                        if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                            // Clearing the listener stops any later AdMob callbacks, such as a
                            // late onAdLoaded, from reaching this activity.
                            adMobView.setAdListener(null);
                            createFacebookAds();
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        showAdView(true);

                        AnalyticsTrackers.trackEvent("Track-Event", "Ads Showing-MainView", null);

                        super.onAdLoaded();
                    }
                });

                // The banner spans the frame's width, is only as tall as its content and is
                // centred horizontally.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                adMobView.setLayoutParams(lp);

                adFrameLayout.addView(adMobView);

                adMobView.loadAd(adBuilder.build());
            } else {
                adMobView.resume();
            }
        } else {
            // Dropping the reference makes the lifecycle methods skip the view, and the event is
            // logged only on the first call after ads go off.
            if (adMobView != null) {
                adMobView = null;
                AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
            }
        }
    }

    /**
     * Animates the ad frame over five seconds, and only when it is in the opposite state: it shows
     * only from GONE and hides only from VISIBLE, so repeated calls do nothing.
     */
    public void showAdView(boolean show) {
        if (show) {
            if (adFrameLayout.getVisibility() == View.GONE) {
                // Starting one frame-height down makes the banner slide up from the bottom edge to
                // its laid-out position.
                adFrameLayout.setTranslationY(adFrameLayout.getHeight());

                adFrameLayout.animate().setDuration(5000).translationY(0).alpha(1.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);

                                // The frame becomes visible when the animation starts, so the
                                // slide-in can be seen.
                                adFrameLayout.setVisibility(View.VISIBLE);
                            }
                        });
            }
        } else {
            // The frame slides down by its own height and fades out, then becomes GONE at the end
            // so it stops taking space in the layout.
            if (adFrameLayout.getVisibility() == View.VISIBLE) {
                adFrameLayout.animate()
                        .setDuration(5000)
                        .translationY(adFrameLayout.getHeight())
                        .alpha(0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                adFrameLayout.setVisibility(View.GONE);
                            }
                        });
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onEndSession in onStop, so each visible period is one Flurry session.
        FlurryAgent.onStartSession(this);
        FlurryAgent.onPageView();

        AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "CutInfoTabs", this.getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    /**
     * Creates, attaches and detaches the fragment for each tab, and records the selected index in
     * the shared static field.
     */
    public static class InstantiatingTabListener implements CompatTabListener {
        private final TabCompatActivity mActivity;
        private final Class mClass;

        public InstantiatingTabListener(TabCompatActivity activity, Class<? extends Fragment> klass) {
            mActivity = activity;
            mClass = klass;
        }

        @Override
        public void onTabSelected(CompatTab tab, FragmentTransaction ft) {
            String tabTag = tab.getTag();

            if (tabTag != null) {
                // Tag "3" gives index 2. A non-numeric tag would make parseInt throw.
                selectedTab = Integer.parseInt(tabTag) -1;
            }

            CutLevelTabFragment fragment = (CutLevelTabFragment) tab.getFragment();

            // A fragment restored with the activity is not yet known to the new tab, so it is
            // looked up by the same tag it was added with.
            if (fragment == null) {
                // A fragment restored with the activity is found by its tag and kept by the tab.
                fragment = (CutLevelTabFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tabTag);
                tab.setFragment(fragment);
            }

            if (fragment == null) {
                // For tag "3" the fragment shows images named cut_level_3_1 and cut_level_3_2.
                String imageFilePrefix = "cut_level_" + tabTag + "_";

                fragment = new CutLevelTabFragment();
                fragment.setImagesToDisplay(imageFilePrefix + 1, imageFilePrefix + 2);

                tab.setFragment(fragment);

                // Adding the fragment with the tab's tag is what lets the lookup by tag find it
                // again after a restore.
                ft.add(android.R.id.tabcontent, fragment, tab.getTag());
            } else {
                // Only a fragment that already existed is attached; analytics are recorded on this
                // path, not on first creation.
                ft.attach(fragment);

                AnalyticsTrackers.trackEvent("Track-Event", "Tab Selected CutLevel Tab " + tabTag, null);

                AnalyticsTrackers.getFirebaseInstance()
                        .setCurrentScreen(mActivity, "CutLevel Tab " + tabTag, mActivity.getClass().getSimpleName());
            }
        }

        @Override
        public void onTabUnselected(CompatTab tab, FragmentTransaction ft) {
            String tabTag = tab.getTag();

            Fragment fragment = tab.getFragment();
            if (fragment != null) {
                // Detaching keeps the fragment in the fragment manager with its state, so
                // selecting the tab again re-attaches it instead of building a new one.
                ft.detach(fragment);

                AnalyticsTrackers.trackEvent("Track-Event", "Tab UnSelected CutLevel Tab " + tabTag, null);
            }
        }

        @Override
        public void onTabReselected(CompatTab tab, FragmentTransaction ft) {
            // Reselecting leaves the fragment as it is and only records the screen view again.
            String tabTag = tab.getTag();

            AnalyticsTrackers.trackEvent("Track-Event", "Tab Selected CutLevel Tab " + tabTag, null);

            AnalyticsTrackers.getFirebaseInstance()
                    .setCurrentScreen(mActivity, "CutLevel Tab " + tabTag, mActivity.getClass().getSimpleName());
        }
    }

    /**
     * Fallback banner used after AdMob reports no fill; its listener shows the frame when it
     * loads. When ads are turned off, it hides the frame and drops both ad references.
     */
    public void createFacebookAds() {
        if (ApplicationDelegate.shouldShowAds()) {
            facebookAdView = new com.facebook.ads.AdView(this,
                    "FACEBOOK_PLACEMENT_ID",
                    com.facebook.ads.AdSize.BANNER_HEIGHT_50);

            setFacebookAdListner(facebookAdView);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            facebookAdView.setLayoutParams(lp);

            adFrameLayout.addView(facebookAdView);

            facebookAdView.loadAd();
        } else {
            // Each view that is still set hides the frame and logs the ads-off event, so the event
            // can be logged twice when both views exist.
            if (adMobView != null) {
                adFrameLayout.setVisibility(View.GONE);
                adMobView = null;
                AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
            }
            if (facebookAdView != null) {
                adFrameLayout.setVisibility(View.GONE);
                facebookAdView = null;
                AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
            }
        }
    }

    /**
     * onAdLoaded shows the frame, and onError hands control back to createAds; the other callbacks
     * only write to the log.
     */
    public void setFacebookAdListner(com.facebook.ads.AdView adView) {
        com.facebook.ads.AdListener facebookAdListener = new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Facebook", "onAdLoaded");

                showAdView(true);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Facebook", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("Facebook", "onLoggingImpression");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("Facebook", "onError");

                if (facebookAdView != null) {
                    facebookAdView.destroy();
                }

                // adMobView is still set at this point, so createAds takes its resume branch and
                // does not build or load a new AdMob banner.
                createAds();
            }
        };

        adView.setAdListener(facebookAdListener);
    }
}
