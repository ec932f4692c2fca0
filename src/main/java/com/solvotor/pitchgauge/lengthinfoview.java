/*
 * Shows two images in a swipeable pager with two tab markers, and runs a chain of banner ads
 * inside a container layout. onCreate finds the ad container, builds the ads, then the pager and
 * its page listener, in that order because each step uses fields the earlier one sets. Ads start
 * with AdMob; a no-fill error swaps to a Facebook banner, and a Facebook error calls createAds
 * again. Either banner's load callback slides the container into view through showAdView. Flurry
 * sessions open in onStart and close in onStop, and the AdMob view follows the pause, resume and
 * destroy callbacks.
 */
package com.solvotor.pitchgauge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class lengthinfoview extends    FragmentActivity  {
	
	private static final String TAG = "LengthInfoView";
	AdView adMobView;
	com.facebook.ads.AdView facebookAdView;
	RelativeLayout adFrameLayout;
							
	private ViewPager _mViewPager;
	private ViewPagerAdapter _adapter;
	private boolean firstTry= true;
	Context mContext;

	private boolean isRunningInTabletMode = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		FlurryAgent.onPageView();
		setContentView(R.layout.lengthinfoview);

		// The resource flag is inverted: when it is false the activity rotates freely with the
		// sensor, and when it is true it stays in sensor-driven portrait.
		boolean isTabletMode = getResources().getBoolean(R.bool.portrait_for_calculator);
		isRunningInTabletMode = !isTabletMode;
		
		if (isRunningInTabletMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);	
		}
		// Must be found before createAds, which adds the banner into this layout and later
		// animates it.
		adFrameLayout = (RelativeLayout) findViewById(R.id.adviewLayout);
		createAds();
		setUpView();
		setTab();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// adMobView stays null when ads are off, so each lifecycle call checks it first.
		if(adMobView != null)
			adMobView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adMobView != null)
		    adMobView.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Either ad view may be absent; each one that exists is destroyed here.
		if(adMobView != null)
			adMobView.destroy();
		if(facebookAdView != null)
			facebookAdView.destroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each Flurry session opened here is closed again in onStop.
		FlurryAgent.onStartSession(this);
		AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "Length Info View", getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Exactly two entries, matching setTab's listener, which only handles pages 0 and 1; pages
	 * beyond index 1 would leave the tab markers unchanged.
	 */
	protected String[] setImageViewsToShow() {
		String[] images = new String[2];
		images[0] = "length1";
		images[1] = "length2";
		return images;
	}
	
	private void setUpView() {
		_mViewPager = (ViewPager) findViewById(R.id.viewPager);
		_adapter = new ViewPagerAdapter(this, getSupportFragmentManager(), setImageViewsToShow());
		_mViewPager.setAdapter(_adapter);
		_mViewPager.setCurrentItem(0);
	}
	
	private void setTab() {
		ViewPager.SimpleOnPageChangeListener changeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Shows only the marker of the selected page; any other position leaves both
				// markers as they are.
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

		};
		// Uses _mViewPager, so setTab must run after setUpView.
		_mViewPager.setOnPageChangeListener(changeListener);
	}
	public void setAdListner(AdView adView){
		AdListener adlistner = new AdListener()
			{
			  @Override
			  public void onAdClosed() {
			    super.onAdClosed();
			  }

			  @Override
			  public void onAdFailedToLoad(int errorCode) {
			    super.onAdFailedToLoad(errorCode);
			    // No fill from AdMob: fall back to Facebook ads
			    if(errorCode == AdRequest.ERROR_CODE_NO_FILL ){
					// Detaching the listener first stops later callbacks from this AdMob view from
					// reaching this fallback again; other error codes do nothing.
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
					// Reveals the container only if it is currently gone.
					showAdView(true);
					AnalyticsTrackers.trackEvent("Track-Event", "Ads Showing-MainView", null);
					super.onAdLoaded();
				}
			};

		adView.setAdListener(adlistner);
	}
	public void createAds() {
		if(ApplicationDelegate.shouldShowAds()) {
			// A repeat call with ads on reuses the existing view instead of adding another one to
			// the layout.
			if (adMobView == null) {
				adMobView = new AdView(this);

				// generateViewId exists only from API 17, so older devices leave the view without
				// an id.
				if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1)
					adMobView.setId(View.generateViewId());
				
				
				AdSize adSize = AdSize.LARGE_BANNER;
				int adWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
				float density = Resources.getSystem().getDisplayMetrics().density;
				// Converts the screen width back to dp, e.g. 2400 px at density 3.0 gives 800.
				int finalViewWidth = Math.round(adWidth / density);

				// Widths above 727 dp switch to a leaderboard; for example 1536 px at density 2.0
				// is 768 dp, while 1080 px at 2.625 is about 411 dp and keeps the large banner.
				if(finalViewWidth > 727)
				{
					adSize=AdSize.LEADERBOARD;
				}
				adMobView.setAdSize(adSize);
				adMobView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

				setAdListner(adMobView);

				RelativeLayout.LayoutParams adlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adlayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				adMobView.setLayoutParams(adlayout);
				adFrameLayout.addView(adMobView);
				AdRequest.Builder adBuilder = ApplicationDelegate.getAdBuilder();
				adMobView.loadAd(adBuilder.build());
			} else {
				// Reached when createAds runs again, such as from the Facebook error path: the
				// existing AdMob view is resumed and a short toast is shown.
				adMobView.resume();
				Toast.makeText(mContext, "Consent NO", Toast.LENGTH_SHORT).show();
			}
		} else {
			if(adMobView!= null) {
				// Clears the reference and tracks the ads-off event, only once thanks to the null
				// check.
				adMobView = null;
				AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
			}
		}
	}

	public void showAdView(boolean b) {
		if(b){
			// Slide-in only starts from GONE: the container is pushed down by its own height, then
			// moves to 0 and full opacity over 5 seconds, becoming visible as the animation
			// starts.
			if(adFrameLayout.getVisibility() == View.GONE){
				adFrameLayout.setTranslationY(adFrameLayout.getHeight());
				adFrameLayout.animate()
						.setDuration(5000)
						.translationY(0)
						.alpha(1.0f)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animation) {
								super.onAnimationStart(animation);
								adFrameLayout.setVisibility(View.VISIBLE);
							}
						});
			}
		} else { //hide
			// The reverse: only a visible container slides down by its height and fades out, and
			// it is set to GONE once the animation ends so it stops taking layout space.
			if(adFrameLayout.getVisibility() == View.VISIBLE){
				adFrameLayout.animate()
						.setDuration(5000)
						.translationY(adFrameLayout.getHeight())
						.alpha(0.0f)
						.setListener(new AnimatorListenerAdapter(){
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								adFrameLayout.setVisibility(View.GONE);
							}
						});
			}
		}
	}
	public void createFacebookAds() {
		if(ApplicationDelegate.shouldShowAds()){
			// Added to the same container as the AdMob view, as a banner 50 dp high.
			facebookAdView = new com.facebook.ads.AdView(this, "YOUR_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);

			setFacebookAdListner(facebookAdView);

			RelativeLayout.LayoutParams adlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adlayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			facebookAdView.setLayoutParams(adlayout);
			adFrameLayout.addView(facebookAdView);
			// Request an ad
			facebookAdView.loadAd();
		}
		else {
			// With ads off, each existing ad reference is dropped, the container is hidden and one
			// ads-off event is tracked per reference.
			if(adMobView != null) {
				adFrameLayout.setVisibility(View.GONE);
				adMobView = null;
				AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
			}
			if(facebookAdView != null) {
				adFrameLayout.setVisibility(View.GONE);
				facebookAdView = null;
				AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
			}
		}
	}

	public void setFacebookAdListner(com.facebook.ads.AdView facebookadView){
		com.facebook.ads.AdListener adlistner = new com.facebook.ads.AdListener() {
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
				// Destroys the failed banner, then calls createAds; since adMobView is still set
				// after a no-fill, that call resumes it rather than building a new one.
				if (facebookAdView != null) {
					facebookAdView.destroy();
				}
				createAds();
			}
		};

		facebookadView.setAdListener(adlistner);
	}
}
