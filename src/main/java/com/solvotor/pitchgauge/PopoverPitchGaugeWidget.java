/*
 * Full-screen accelerometer pitch gauge that returns a reading to the calling activity. onResume
 * registers for accelerometer events. Each event is low-pass filtered, turned into a tilt angle,
 * shifted by a stored calibration offset and shown as rise per 12 units of run, or in degrees when
 * the metric preference is set. Accept returns the shown text; Cancel and Back return 0.0f, all
 * with result code 10. Ads start with an AdMob smart banner, fall back to a Facebook banner on
 * no-fill, and both sit in adFrameLayout, which showAdView slides over 500 ms.
 */
package com.solvotor.pitchgauge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PopoverPitchGaugeWidget extends Activity implements SensorEventListener {

	ImageButton cancelButton;
	ImageButton acceptButton;
	TextView numbersView;
	TextView roofPitchLabelText;
    RelativeLayout mainView;
    
	/**
	 * These keep the filtered gravity component between events and start at 0, so the first
	 * readings ramp up from zero.
	 */
	float accelerationX;
	float accelerationY;
	
	// Low-pass filter factor for the accelerometer readings.
	static float kFilteringFactor = 0.05f;
	
	/**
	 * Angle in radians before calibration; written both in onSensorChanged and in
	 * calibratedAngleFromAngle.
	 */
	public float currentRawReading;
	
	public SensorManager sensorManager = null;
	
	// Screen orientations
	static final int lanscapeRight = 1;
	/**
	 * Values stored in orientation and used as the default calibration orientation.
	 */
	static final int lanscapeLeft = 2;

	Context mContext;

	View rootView;
	
	// Modes
	int orientation = lanscapeLeft;

	OrientationEventListener mOrientationEventListener;
	/**
	 * Holds the last value from the orientation listener: degrees 0 to 359, or -1 when the device
	 * is flat or the angle is unknown.
	 */
	int  mDeviceOrientation;

    float capturedPitch;

    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		FlurryAgent.onPageView();

		mContext = this;
		// Window features must be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);	    

		rootView = getLayoutInflater().inflate(R.layout.popout_pitchgauge_widget, null);
		setContentView(rootView);

		// Only fetched here; the accelerometer listener is registered in onResume.
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

		// Assigned before createAds, which adds ad views into this frame.
		adFrameLayout = (RelativeLayout) findViewById(R.id.adviewLayout);
		createAds();


		mainView = (RelativeLayout) findViewById(R.id.popout_pitchgauge_widget_layout);	    
	    numbersView = (TextView) findViewById(R.id.pitchLabel);
	    roofPitchLabelText = (TextView) findViewById(R.id.roofPitchLabelText);
	    
	    cancelButton = (ImageButton) findViewById(R.id.cancel_button);
	    acceptButton = (ImageButton) findViewById(R.id.accept_button);

        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
               mDeviceOrientation = orientation;
            }
        };

        // On devices that can't detect orientation, the listener stays disabled and
        // mDeviceOrientation stays 0.
        if (mOrientationEventListener.canDetectOrientation()) {
              mOrientationEventListener.enable();
        }

		// Set roof pitch label
		if (loadYesMetricOrNoStandardBoolKey() == true) {
		    	// The label is chosen once, but onSensorChanged rereads the preference on every
		    	// event, so a change made while this screen is open changes the number format but
		    	// not the label.
		    	roofPitchLabelText.setText(getString(R.string.Roof_Pitch_Label_Degree));
		} else {
			roofPitchLabelText.setText(getString(R.string.Roof_Pitch_Label_Standard));
		}

		// Set accept button click		
		acceptButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

                AnalyticsTrackers.trackEvent("Track-Event", "Pitch Gauge Widget- ACCEPT", null);
                Intent mIntent = new Intent();
				Bundle extras = new Bundle();  				
				// The caller receives the formatted text exactly as displayed, for example "6.0"
				// or "26.6".
				extras.putString("capturedPitch", numbersView.getText().toString());
				mIntent.putExtras(extras); 
				// All three exits (accept, cancel and back) use result code 10.
				setResult(10, mIntent);
				finish();
			}
		});

		// Set cancel button click		
		cancelButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

                AnalyticsTrackers.trackEvent("Track-Event", "Pitch Gauge Widget- CANCEL", null);
                Intent mIntent = new Intent();
				Bundle extras = new Bundle();  				
				// The same key carries a float here but a String on accept, so the caller has to
				// handle both types.
				extras.putFloat("capturedPitch", 0.0f);
				mIntent.putExtras(extras); 
				setResult(10, mIntent);
				finish();
			}
		});

	}

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this);
        AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "PopoutPitchGauge View", this.getClass().getSimpleName());
    }

    @Override
	protected void onResume() 
	{
		super.onResume();
        if (adMobView != null) {
                adMobView.resume();
        }
        // SENSOR_DELAY_GAME gives a faster event rate than the normal delay; the listener is
        // removed in onStop.
        sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}
	
	@Override
	protected void onStop() 
	{	
		// Unregistered before super.onStop, so no readings arrive once the screen is stopped.
		sensorManager.unregisterListener(this);
		super.onStop();
        FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause()
	{		
		super.onPause();
        if (adMobView != null) {
                adMobView.pause();
        }
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops orientation callbacks started in onCreate.
        mOrientationEventListener.disable();
        if (adMobView != null) {
                adMobView.destroy();
                adFrameLayout.setVisibility(View.GONE);
                adMobView = null;
        }
        if (facebookAdView != null) {
                adFrameLayout.setVisibility(View.GONE);
                facebookAdView.destroy();
                AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
        }

    }

    @Override
    public void onBackPressed() {
        // Returns the same result as the cancel button before the default back handling.
        AnalyticsTrackers.trackEvent("Track-Event", "Pitch Gauge Widget- CANCEL", null);
        Intent mIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putFloat("capturedPitch", 0.0f);
        mIntent.putExtras(extras);
        setResult(10, mIntent);
        finish();
        super.onBackPressed();
    }


    @Override
	public void onSensorChanged(SensorEvent event) {

		// Locks on the activity, so the filter state and currentRawReading are updated one event
		// at a time.
		synchronized (this) {

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
			{
				// Use a basic low-pass filter to only keep the gravity component of each axis.
				accelerationX = (event.values[0] * kFilteringFactor) + (accelerationX * (1.0f - kFilteringFactor));
				// With factor 0.05, a filtered value of 0 and a reading of 9.8 give 0.49; under a
				// steady reading it takes about 45 events to reach 90% of that value.
				accelerationY = (event.values[1] * kFilteringFactor) + (accelerationY * (1.0f - kFilteringFactor));

				// Use the acceleration data to compute the tilt of the phone.
				// Angle is measured in radians here.
				currentRawReading = (float) Math.atan2(-accelerationY, -accelerationX);
				// The tangent of the calibrated angle times 12 is the rise per 12 of run: an angle
				// of 0.4636 rad has tangent 0.5 and gives 6.0, a 6/12 pitch. abs makes both tilt
				// directions read the same.
				float tempVal = (float) ((Math.tan(calibratedAngleFromAngle(currentRawReading))) * 12);
				tempVal = Math.abs(tempVal);
				// Values above 40 (steeper than about 73.3 degrees) are skipped and the previous
				// text stays on screen.
				if (tempVal <= 40.0f)
				{

					
					String tempText;
					// Convert the rise over 12 into an angle in degrees
					if (loadYesMetricOrNoStandardBoolKey() == true)
					{	
						// Turns the rise back into an angle, for example 6.0 becomes atan(0.5),
						// which is 26.57 and displays as 26.6.
						float degreeConversion = (float) Math.toDegrees((float) Math.atan(tempVal/12.0f));
						 // String.format uses the default locale, so some locales show a comma as
						 // the decimal separator in the displayed and returned text.
						 tempText = String.format("%.1f", degreeConversion);
					} else {
					 tempText = String.format("%.1f", tempVal);
					}
					
					// ROTATION_270 maps to lanscapeRight and ROTATION_90 to lanscapeLeft; any
					// other rotation leaves orientation unchanged. Only the field changes here,
					// and no animation runs.
					int device_orientation = ((WindowManager ) mContext
							.getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay().getRotation();
		
					if (device_orientation == Surface.ROTATION_270) {
						// Lanscape
						if (orientation != lanscapeRight) {
		
							orientation = lanscapeRight;
						}
					} else if (device_orientation == Surface.ROTATION_90) {
						// Lanscape
						if (orientation != lanscapeLeft) {
							orientation = lanscapeLeft;
						}
		
					}
					
					numbersView.setText(String.valueOf(tempText));
					
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
    
    public int loadCalibrationOrientationKey()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this); 
        // Falls back to lanscapeLeft (2) when nothing has been saved.
        return settings.getInt("CalibrationOrientation", lanscapeLeft);
    } 
    
    public float calibratedAngleFromAngle(float reading)
    {
    	// The offset is in radians and added as is: a reading of 0.30 with an offset of 0.10 gives
    	// 0.40.
    	float adjustedReading = reading + loadCalibrationOffsetKey();
        currentRawReading = reading;
        return adjustedReading;   
    }
    
    public Float loadCalibrationOffsetKey()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 when calibration was never saved, so readings pass through unchanged.
        return settings.getFloat("CalibrationOffsetKey", 0);
    }
    
    public boolean loadYesMetricOrNoStandardBoolKey()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, meaning rise per 12 is shown rather than degrees.
        return settings.getBoolean("yesMetricNoStandard", false);
    }

	/**
	 * The animation runs only when switching from the other side, and setFillAfter keeps the
	 * rotated end state. The field is updated afterwards, so a second call does nothing.
	 */
	public void animateRootViewToLanscapeLeft(View rootView) {

		// Change mode
		if (orientation == lanscapeRight) {

			Animation myFadeInAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.tolandscapeleft);
			rootView.setAnimation(myFadeInAnimation);
			myFadeInAnimation.setFillAfter(true);
			myFadeInAnimation.start();
			orientation = lanscapeLeft;
		}
	}

	public void animateRootViewToLanscapeRight(View rootView) {

		// Change mode 

		if (orientation == lanscapeLeft) {

			Animation myFadeInAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.tolandscaperight);
			rootView.setAnimation(myFadeInAnimation);
			myFadeInAnimation.setFillAfter(true);
			myFadeInAnimation.start();
			orientation = lanscapeRight;

		}

	}



    com.facebook.ads.AdView facebookAdView;

    /**
     * Adds a Facebook banner 50 dp high into the ad frame and loads it; the frame appears only
     * from the listener. With ads off, it hides the frame and clears each ad reference that is
     * set, tracking one off event for each.
     */
    public void createFacebookAds() {

        if (ApplicationDelegate.shouldShowAds()) {
            facebookAdView = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            setFacebookAdListner(facebookAdView);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            facebookAdView.setLayoutParams(lp);
            adFrameLayout.addView(facebookAdView);

            facebookAdView.loadAd();
        } else {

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
     * A loaded banner slides the frame in; an error slides it out, with no further fallback.
     */
    public void setFacebookAdListner(com.facebook.ads.AdView adView) {
        adView.setAdListener(new AdListener() {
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
                showAdView(false);


            }
        });
    }

    /**
     * Null until createAds builds it with ads on and consent checked.
     */
    AdView adMobView;
    RelativeLayout adFrameLayout;

    /**
     * Ads need both the show-ads setting and a finished consent check; otherwise the ads-off
     * branch clears the frame and references. The AdMob view is built only on the first call with
     * both true; later calls resume it.
     */
    public void createAds() {

        if (ApplicationDelegate.shouldShowAds() && ApplicationDelegate.hasCheckedConsent) {

            if (adMobView == null) {

                adMobView = new AdView(mContext);

                AdRequest.Builder builder = ApplicationDelegate.getAdBuilder();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    adMobView.setId(View.generateViewId());
                }
                // SMART_BANNER sizes itself to the screen width.
                com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;

                int widthPX = adSize.getWidthInPixels(PopoverPitchGaugeWidget.this);
                int heightPX = adSize.getHeightInPixels(PopoverPitchGaugeWidget.this);
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                // Pixel sizes are converted to dp with the system density, for example 1080 px at
                // density 3.0 gives 360 dp.
                int widthDp = Math.round(widthPX / metrics.density);
                int heightDp = Math.round(heightPX / metrics.density);

                adMobView.setAdSize(adSize);
                adMobView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                setAdMobAdListener(adMobView);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                adMobView.setLayoutParams(lp);
                adFrameLayout.addView(adMobView);

                // Asynchronous; setAdMobAdListener decides whether the frame shows or the Facebook
                // fallback runs.
                adMobView.loadAd(builder.build());

            } else {
                adMobView.resume();
                Toast.makeText(mContext, "Consent NO", Toast.LENGTH_SHORT).show();
            }
        } else {

            // Each ad reference that is set hides the frame and adds its own off event.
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
     * Every load failure hides the frame, but only no-fill clears the listener and starts the
     * Facebook fallback. A successful load shows the frame and makes its background transparent.
     */
    public void setAdMobAdListener(AdView adView) {
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                showAdView(false);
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
                showAdView(true);
                super.onAdLoaded();
                adFrameLayout.setBackgroundColor(Color.TRANSPARENT);
            }

        });
    }

    /**
     * Same show and hide rules as the visibility checks suggest, but over 500 ms. Showing sets
     * alpha to 1 at once instead of fading, and hiding only slides without changing alpha.
     */
    public void showAdView(boolean on) {
        if (on) {
            if (adFrameLayout.getVisibility() == View.GONE) {
                // The frame starts one frame-height below; a frame never laid out has height 0 and
                // simply appears.
                adFrameLayout.setTranslationY(adFrameLayout.getHeight());
                adFrameLayout.setAlpha(1);
                adFrameLayout.animate().setDuration(500).translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        adFrameLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

        } else {

            if (adFrameLayout.getVisibility() == View.VISIBLE) {


                adFrameLayout.animate().setDuration(500).translationY(adFrameLayout.getHeight()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        adFrameLayout.setVisibility(View.GONE);
                    }
                });


            }
        }
    }

}
