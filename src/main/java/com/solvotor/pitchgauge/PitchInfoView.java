/*
 * Shows a two-page image pager whose tab markers follow the selected page, with a banner ad below
 * it. onCreate locks the allowed orientation from a resource flag and starts the ad chain. onStart
 * rebuilds the pager adapter each time it runs. Ads try AdMob first; a no-fill failure adds a
 * Facebook banner to the same frame, and a Facebook error calls createAds again, which then only
 * resumes the AdMob view it already built. Both ad views live in adFrameLayout, whose slide-in and
 * slide-out are run by showAdView, and the lifecycle methods pause, resume or destroy whichever ad
 * views exist.
 */
package com.solvotor.pitchgauge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PitchInfoView extends FragmentActivity {
	
	private final static String TAG = PitchInfoView.class.getSimpleName();

	private ViewPagerAdapter _adapter;
	private ViewPager _mViewPager;
    /**
     * Overwritten in onCreate before any use, so the initial true never takes effect.
     */
    private boolean isRunningInTabletMode = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        FlurryAgent.onPageView();
		setContentView(R.layout.pitchinfoview);

        // The flag is read from the resources for the current configuration. When
        // portrait_for_calculator is true, only portrait and reverse portrait are allowed;
        // otherwise the sensor may pick any orientation.
        isRunningInTabletMode = !getResources().getBoolean(R.bool.portrait_for_calculator);
        if (isRunningInTabletMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Must be assigned before createAds, which adds the ad view into this frame.
        adFrameLayout = (RelativeLayout) findViewById(R.id.adviewLayout);
        createAds();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // adMobView is null whenever ads are turned off, hence the check in each lifecycle method.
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

        // facebookAdView exists only after an AdMob no-fill has triggered the fallback.
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }

    }
	
	@Override
	public void onStart() {

		super.onStart();

        FlurryAgent.onStartSession(this);
        // Reports this activity to Firebase under a fixed screen name, with the class name as the
        // screen class.
        AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "Pitch Info View", this.getClass().getSimpleName());
		// These run on every start, so each start builds a new adapter that keeps the page shown
		// before. setTab must come after setUpView because it uses _mViewPager.
		setUpView();
		setTab();
	}

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
	
	/**
	 * The adapter gets one page per name, so two pages; onPageSelected handles exactly indices 0
	 * and 1 to match.
	 */
	private String[] setImageViewsToShow() {
		return new String[]{"pitch1", "pitch2"};
	}
	
	private void setUpView() {
		_mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// Before any adapter is set this is 0. On later starts it is the page the user left, for
		// example 1.
		int shownPage = _mViewPager.getCurrentItem();
		_adapter = new ViewPagerAdapter(this, getSupportFragmentManager(), setImageViewsToShow());
		_mViewPager.setAdapter(_adapter);
		// setAdapter on a pager that already has an adapter sends it back to the first page, so
		// the saved index is reapplied afterwards without smooth scrolling.
		_mViewPager.setCurrentItem(shownPage, false);
	}
	
	private void setTab() {
		// setOnPageChangeListener keeps a single listener, so calling setTab on every start
		// replaces the old listener rather than adding another.
		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each case shows one marker and hides the other with INVISIBLE, which keeps its
				// layout space. Any index other than 0 or 1 leaves both markers unchanged.
				switch (position) {
				case 0:
					findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
					break;
				case 1:
					findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}




    /**
     * Holds whichever ad view is active; showAdView animates this frame, not the ad view itself.
     */
    RelativeLayout adFrameLayout;

    /**
     * Null until createAds runs with ads on, and set back to null when ads are switched off.
     */
    AdView adMobView;


    /**
     * Builds the AdMob view only once; later calls only resume it. When ads are off, the AdMob
     * view is destroyed, its reference dropped and the switch-off event tracked.
     */
    public void createAds() {
        if (ApplicationDelegate.shouldShowAds()) {
            if (adMobView == null) {

                adMobView = new AdView(this);

                AdRequest.Builder builder = ApplicationDelegate.getAdBuilder();

                // View.generateViewId only exists from API 17, so on older devices the ad view has
                // no id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    adMobView.setId(View.generateViewId());
                }

                AdSize adSize = AdSize.LARGE_BANNER;

                // Converts the screen's pixel width back to dp using the system density. For
                // example, 1600 px at density 2.0 gives 800 dp. Widths above 727 dp switch to
                // LEADERBOARD.
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                int widthPx = metrics.widthPixels;
                int widthDp = Math.round(widthPx / metrics.density);

                // For example, 1080 px at density 3.0 gives 360 dp, which keeps LARGE_BANNER.
                if (widthDp > 727) {
                    adSize = AdSize.LEADERBOARD;
                }

                adMobView.setAdSize(adSize);
                adMobView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // Only a no-fill error starts the Facebook fallback; other errors leave
                        // the frame as it is. Clearing the listener first stops further AdMob
                        // callbacks from this view from starting a second fallback.
                        if (i == AdRequest.ERROR_CODE_NO_FILL) {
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
                        // Slides the frame in and records that ads are showing on this screen.
                        showAdView(true);
                        AnalyticsTrackers.trackEvent("Track-Event", "Ads Showing-MainView", null);

                        super.onAdLoaded();
                    }

                });

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // -1 is the value RelativeLayout uses for a true rule.
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                adMobView.setLayoutParams(lp);
                adFrameLayout.addView(adMobView);


                // Loading is asynchronous; the listener above decides whether the frame appears or
                // the fallback runs.
                adMobView.loadAd(builder.build());

            } else {
                // Reached when createAds runs again, for example from the Facebook error path.
                adMobView.resume();
            }
        } else {
            if (adMobView != null) {
                adMobView.destroy();
                adMobView = null;
                AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
            }
        }
    }

    /**
     * Acts only when a change is due: showing needs the frame GONE and hiding needs it VISIBLE, so
     * a repeated call in the same state does nothing. Each direction lasts 5000 ms.
     */
    public void showAdView(boolean on) {
        if (on) {
            if (adFrameLayout.getVisibility() == View.GONE) {
                // The frame starts one frame-height below its resting place; for example, a 100 px
                // frame starts at translationY 100 and moves to 0. A frame that has never been
                // laid out has height 0, so it only fades in.
                adFrameLayout.setTranslationY(adFrameLayout.getHeight());
                // Visibility is set when the animation starts so the frame is drawn while it
                // moves. Alpha goes back to 1 after an earlier hide faded it to 0.
                adFrameLayout.animate().setDuration(5000).translationY(0).alpha(1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        adFrameLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

        } else {

            if (adFrameLayout.getVisibility() == View.VISIBLE) {


                // GONE is set only when the animation ends, so the slide and fade down stay
                // visible.
                adFrameLayout.animate().setDuration(5000).translationY(adFrameLayout.getHeight()).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        adFrameLayout.setVisibility(View.GONE);
                    }
                });


            }
        }
    }



    /**
     * Created only by createFacebookAds after an AdMob no-fill.
     */
    com.facebook.ads.AdView facebookAdView;

    /**
     * Adds a Facebook banner 50 dp high into the same frame and starts loading it; the frame
     * appears only when its listener calls showAdView. With ads off, it instead hides the frame,
     * then destroys and drops each ad view that exists, tracking one off event per view.
     */
    public void createFacebookAds() {

        if (ApplicationDelegate.shouldShowAds()) {
            facebookAdView = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            setFacebookAdListner(facebookAdView);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            facebookAdView.setLayoutParams(lp);
            adFrameLayout.addView(facebookAdView);

            facebookAdView.loadAd();
        } else {

            if (adMobView != null) {
                adFrameLayout.setVisibility(View.GONE);
                adMobView.destroy();
                adMobView = null;
                AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
            }

            if (facebookAdView != null) {
                adFrameLayout.setVisibility(View.GONE);
                facebookAdView.destroy();
                facebookAdView = null;
                AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
            }
        }

    }

    /**
     * A loaded banner shows the frame. An error destroys the Facebook view and calls createAds;
     * with ads still on, that resumes the existing AdMob view.
     */
    public void setFacebookAdListner(com.facebook.ads.AdView adView) {
        adView.setAdListener(new com.facebook.ads.AdListener() {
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
                createAds();

            }
        });
    }



}
