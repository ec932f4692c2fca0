/*
 * Shows a live roof-pitch reading on a full-screen view, driven by accelerometer events that are
 * smoothed, turned into an angle, shifted by a stored calibration offset and printed either as
 * degrees or as rise per 12 units of run. Pressing and holding the calibrate button starts a
 * countdown whose last tick stores the current reading as the new zero, together with the screen
 * orientation, in the default shared preferences. Other buttons open the squares calculator,
 * settings or one of the camera screens. For the camera, permission is asked for first and the
 * click is replayed once it is granted. A banner area is filled by AdMob, with a Facebook banner
 * tried after a no-fill, and is rebuilt when a consent broadcast arrives while the activity is
 * resumed.
 */
package com.solvotor.pitchgauge;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.solvotor.pitchgauge.util.ConfirmationDialogFragment;

import java.util.Map;

/**
 * The activity is its own accelerometer listener; its service connection callbacks do nothing.
 */
public class PitchGaugeViewController extends FragmentActivity implements SensorEventListener, ServiceConnection  {

    private final static String TAG = "MainActivity";
    private static final String FRAGMENT_DIALOG = "dialog";
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    static boolean hasCalledOnCreate;
    static boolean shouldShowGDPRConsentWhenLoaded;

    /**
     * Latest raw tilt in radians from atan2 of the filtered x and y values, so it lies within
     * minus pi to pi; calibrateAction copies it as the zero point.
     */
    public float currentRawReading;
    public float firstCalibrationReading;

    // SETTING
    static float kFilteringFactor = .05f;
    static float kNoReadingValue = 999f;

    public SensorManager sensorManager = null;


    Context mContext;
    /**
     * Low-pass filtered acceleration, starting at zero, so after launch the readings settle over
     * many events before the shown pitch is steady.
     */
    float accelerationX, accelerationY;
    TextView numbersView;

    // Buttons
    Button calibration;
    Button cameraButton;

    // Calibration overly
    View calibrationOverlay;
    TextView calibrationCountDown;
    TextView calibrationHeadingtext;
    TextView calibratedText;
    CountDownTimer timer;
    /**
     * Countdown value shown in the overlay; startTimer sets it to 4 and each tick lowers it.
     */
    int timerStart;

    RelativeLayout layout;
    RelativeLayout adFrameLayout;
    AdView adMobView;
    com.facebook.ads.AdView facebookAdView;
    /**
     * Set by createAds so that the consent receiver only rebuilds the ads once a first attempt has
     * been made.
     */
    boolean hasTriedToLoadAd;

    // Views
    ImageButton squareViewButton;
    ImageButton PGPreview;
    ImageButton settingButton;
    TextView roofPitchLabelText;


    AlertDialog cameraAPIAlert;
    /**
     * Set just before a camera permission request; the permission result clears it and replays the
     * camera button click once.
     */
    boolean openCameraAfterInstall;
    private Sensor accelerometer = null;

    /**
     * Last degree value passed to the orientation listener, updated for as long as the listener is
     * enabled.
     */
    int mDeviceOrientation;
    /**
     * Landscape side recorded by onSensorChanged from the display rotation and saved with each
     * calibration.
     */
    int orientation = lanscapeLeft;
    OrientationEventListener mOrientationEventListener;

    // Consts
    static final int lanscapeLeft = 2;
    /**
     * Rotation 270 maps to this value and rotation 90 to lanscapeLeft, which is also the default
     * when no orientation is stored.
     */
    static final int lanscapeRight = 1;

    View rootView;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;

        // The accelerometer is looked up once here; onResume registers for it, and onPause and
        // onStop unregister.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


        // Hide the window title bar & turn on Fullscreen Mode
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Setup the main content view
        rootView = getLayoutInflater().inflate(R.layout.main, null);
        // setContentView comes after the window feature request, because Android only accepts
        // feature requests before content is set.
        setContentView(rootView);

        //ads stuff
        adFrameLayout = findViewById(R.id.adviewLayout);
        // Ads are created before consent may be known; createAds only builds a banner when ads are
        // allowed and consent has been checked, and otherwise the consent broadcast calls it again
        // later.
        createAds();

        cameraButton = findViewById(R.id.cameraButton);
        calibration = findViewById(R.id.calibrateButton);

        calibrationOverlay = findViewById(R.id.calibrationoverlayview);
        calibrationCountDown = findViewById(R.id.calibrationCountDown);
        calibrationHeadingtext = findViewById(R.id.calibrationHeading);
        calibratedText = findViewById(R.id.calibratedText);
        // The whole calibration overlay starts hidden and is only shown while the calibrate button
        // is held.
        calibrationOverlay.setVisibility(View.GONE);
        calibrationCountDown.setVisibility(View.GONE);
        calibrationHeadingtext.setVisibility(View.GONE);
        calibratedText.setVisibility(View.GONE);

        roofPitchLabelText = findViewById(R.id.roofPitchLabelText);

        // The label follows the stored unit choice: true means degrees and false means rise per
        // 12. onResume repeats this so that a change made in settings appears on return.
        if (loadYesMetricOrNoStandardBoolKey()) {
            roofPitchLabelText.setText(getText(R.string.Roof_Pitch_Label_Degree));
        } else {
            roofPitchLabelText.setText(getText(R.string.Roof_Pitch_Label_Standard));
        }

        squareViewButton = findViewById(R.id.squaresbutton);
        PGPreview = findViewById(R.id.pg3_preview_button);
        settingButton = findViewById(R.id.setting_button);
        numbersView = findViewById(R.id.textView2);

        // Set up Orientation Listener
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                mDeviceOrientation = orientation;
            }
        };


        // On devices that cannot report orientation the listener is never enabled; onDestroy
        // disables it either way.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }


        /**
         * on click listeners for the buttons
         */
        squareViewButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AnalyticsTrackers.trackEvent("Track-Event", "Clicked Square View", null);
                Intent launchSquaresActivity = new Intent( PitchGaugeViewController.this, SquareCalculatorActivity.class);
                PitchGaugeViewController.this.startActivity(launchSquaresActivity);
            }
        });

        PGPreview.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AnalyticsTrackers.trackEvent("Track-Event", "Clicked PGPreview Button", null);
            }
        });
        // The preview button is wired but hidden, so its click only logs.
        PGPreview.setVisibility(View.GONE);


        settingButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AnalyticsTrackers.trackEvent("Track-Event", "Clicked Settings View", null);
                // Settings opens through an implicit action string, which the manifest resolves
                // instead of a class reference.
                Intent launchSettingsActivity = new Intent("com.solvotor.pitchgauge.SETTINGS2");
                PitchGaugeViewController.this.startActivity(launchSettingsActivity);
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d("TEST", "<-----------------TEST-------------------->");
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                AnalyticsTrackers.trackEvent("Track-Event", "Clicked Camera View", null);
                // Below Lollipop the legacy camera screen opens directly, with no runtime
                // permission check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Intent launchCamera = new Intent("com.solvotor.pitchgauge.CAMERAVIEW");
                    PitchGaugeViewController.this.startActivity(launchCamera);
                } else if (ContextCompat.checkSelfPermission(PitchGaugeViewController.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // The camera API notice appears once. The flag is saved before the dialog
                    // shows, so dismissing it without OK still counts as shown, and the next tap
                    // opens the camera directly.
                    if (!prefs.getBoolean("hasDisplayedCameraAPIAlert", false)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("hasDisplayedCameraAPIAlert", true);
                        editor.apply();
                        new AlertDialog.Builder(mContext).setMessage(getString(R.string.CameraAPIMessage)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The Camera_API setting chooses the camera screen: 0 opens the
                                // legacy action, 1 opens CameraActivity and any other value opens
                                // CameraNewAPI. The branch below repeats the same choice.
                                int cameraAPISetting = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("Camera_API", 0);
                                Intent launchCamera;
                                if (cameraAPISetting == 0) {
                                    launchCamera = new Intent("com.solvotor.pitchgauge.CAMERAVIEW");
                                } else if (cameraAPISetting == 1) {
                                    launchCamera = new Intent(PitchGaugeViewController.this, CameraActivity.class);
                                } else {
                                    launchCamera = new Intent(PitchGaugeViewController.this, CameraNewAPI.class);
                                }
                                PitchGaugeViewController.this.startActivity(launchCamera);
                            }
                        }).create().show();
                    } else {
                        Intent launchCamera;
                        int cameraAPISetting = prefs.getInt("Camera_API", 0);
                        if (cameraAPISetting == 0) {
                            launchCamera = new Intent("com.solvotor.pitchgauge.CAMERAVIEW");
                        } else if (cameraAPISetting == 1) {
                            launchCamera = new Intent(PitchGaugeViewController.this, CameraActivity.class);
                        } else {
                            launchCamera = new Intent(PitchGaugeViewController.this, CameraNewAPI.class);
                        }
                        PitchGaugeViewController.this.startActivity(launchCamera);
                    }
                } else {
                    // Without the permission, either a rationale dialog or the system request is
                    // shown. Both mark openCameraAfterInstall, so a grant reruns this listener
                    // through performClick.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PitchGaugeViewController.this, Manifest.permission.CAMERA)) {
                        openCameraAfterInstall = true;
                        ConfirmationDialogFragment.newInstance(R.string.camera_permission_confirmation, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION, R.string.camera_permission_not_granted).show(PitchGaugeViewController.this.getSupportFragmentManager(), FRAGMENT_DIALOG);
                    } else {
                        openCameraAfterInstall = true;
                        ActivityCompat.requestPermissions(PitchGaugeViewController.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                }
            }
        });

        calibration.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This event is logged for every touch action that reaches the listener, moves
                // included, not only for a press.
                AnalyticsTrackers.trackEvent("Track-Event", "Clicked Calibration", null);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        calibrationOverlay.setVisibility(View.VISIBLE);
                        calibrationHeadingtext.setVisibility(View.VISIBLE);
                        calibrationCountDown.setVisibility(View.VISIBLE);
                        calibrationCountDown.setText("3");
                        // Holding the button starts the countdown. It must stay held until the
                        // last tick for calibration to happen, because releasing cancels the
                        // timer.
                        startTimer();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Lifting the finger, or a cancelled press, always hides the overlay, both
                        // before and after calibration has finished.
                        calibrationOverlay.setVisibility(View.GONE);
                        calibrationCountDown.setVisibility(View.GONE);
                        calibrationHeadingtext.setVisibility(View.GONE);
                        calibratedText.setVisibility(View.GONE);
                        // cancelTimer relies on the timer created by the preceding ACTION_DOWN.
                        cancelTimer();
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        // The application object keeps a reference to this activity and may show the consent form
        // now if it was asked to after loading.
        ApplicationDelegate.currentActivity = this;
        if (ApplicationDelegate.showConsentFormAfterLoad) {
            ApplicationDelegate.mInstance.getConsent(this);
        }
    }

    /**
     * Reports whether the device has a camera; onStart only warns with a toast when it has none.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }


    /**
     * Restarts the countdown from 4 on a five-second timer with one-second ticks. Each tick lowers
     * and shows the number, and calibration runs on the tick that brings it to 0. A new timer
     * object replaces any earlier one.
     */
    public void startTimer() {
        timerStart = 4;
        timer = new CountDownTimer(5000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerStart --;
                calibrationCountDown.setText("" + timerStart);
                if (timerStart == 0) {
                    calibrateAction();
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Stops the countdown on release. The cancellation event is logged on every release, including
     * after a completed calibration.
     */
    public void cancelTimer() {
        timer.cancel();
        AnalyticsTrackers.trackEvent("Track-Event", "Calibration Cancelled", null);
    }

    /**
     * Stores the negated current reading as the offset. Both readings are equal here, so the sign
     * test picks -1 for a non-negative reading and +1 for a negative one, and the average of the
     * two magnitudes is the reading's own magnitude. For a reading of 0.1 rad the offset is -(0.1
     * + 0.1) / 2 = -0.1, so calibratedAngleFromAngle later turns that same tilt into 0.
     */
    public void calibrateAction() {
        AnalyticsTrackers.trackEvent("Track-Event", "Calibrated", null);
        firstCalibrationReading = currentRawReading;
        int direction;
        float greaterReading;
        greaterReading = Math.abs(firstCalibrationReading) > Math.abs(currentRawReading)? firstCalibrationReading: currentRawReading;

        if (greaterReading >= 0.0f) {
            direction = -1;
        } else {
            direction = 1;
        }
        saveCalibrationOffsetKey(direction * (Math.abs(firstCalibrationReading) + Math.abs(currentRawReading)) / 2.0f);
        // A 300 ms vibration and the calibrated text confirm success while the finger is still
        // down; releasing hides both.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);
        calibrationCountDown.setVisibility(View.GONE);
        calibrationHeadingtext.setVisibility(View.GONE);
        calibratedText.setVisibility(View.VISIBLE);
    }


    protected void onStart() {
        super.onStart();
        // Each start opens an analytics session, which onStop closes.
        FlurryAgent.onStartSession(this);
        AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this,"WhiteScreen-PitchGauge",this.getClass().getSimpleName());
        if(!checkCameraHardware(getApplicationContext())) {
            Toast.makeText(this,getString(R.string.NO_CAMERA),Toast.LENGTH_LONG).show();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The consent receiver and the sensor listener are registered only while the activity is
        // resumed, matching onPause, so a consent broadcast sent while paused is not seen here.
        LocalBroadcastManager.getInstance(this).registerReceiver(GDPRConsentNotification, new IntentFilter("GDPRConsentNotification"));
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);

        // Ad teardown here only happens when an AdMob view exists. If ads have since been turned
        // off, both banners are destroyed and the frame is hidden.
        if (adMobView != null) {
            if (ApplicationDelegate.shouldShowAds()) {
                adMobView.resume();
            } else {
                if (adMobView != null) {
                    adMobView.destroy();
                    adFrameLayout.setVisibility(View.GONE);
                    adMobView = null;
                }
                if (facebookAdView != null) {
                    adFrameLayout.setVisibility(View.GONE);
                    facebookAdView.destroy();
                    facebookAdView = null;
                    AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
                }
            }
        }


        if (loadYesMetricOrNoStandardBoolKey()) {

            roofPitchLabelText.setText(getString(R.string.Roof_Pitch_Label_Degree));
        } else {
            roofPitchLabelText.setText(getString(R.string.Roof_Pitch_Label_Standard));
        }
    }

    protected void onPause() {
        super.onPause();
        Log.d("TEMP", "onPause");
        // Removing the sensor listener stops the display refresh while the activity is not in the
        // foreground.
        sensorManager.unregisterListener(this);
        if (adMobView != null) {
            adMobView.pause();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(GDPRConsentNotification);
    }

    public void onDestroy() {
        super.onDestroy();
        // Disables the orientation listener started in onCreate; the banner views are destroyed
        // and the ad frame hidden.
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

    protected void onStop() {
        Log.d("TEMP", "onStop");
        // The sensor listener is removed here as well as in onPause.
        sensorManager.unregisterListener(this);
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    /**
     * Smooths the accelerometer, converts the tilt into a calibrated pitch and writes it to the
     * number view. Updates of the filter state and the current reading happen under the activity's
     * lock.
     */
    public void onSensorChanged(SensorEvent event) {
        int rotation;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            synchronized (this) {
                // Exponential low-pass filter: each new sample adds 5% and the old value keeps
                // 95%. From rest at 0, a steady 9.8 becomes 0.49 after one event and about 4.8
                // after 13.
                accelerationX = event.values[0] * kFilteringFactor + accelerationX * (1.0f - kFilteringFactor);
                accelerationY = event.values[1] * kFilteringFactor + accelerationY * (1.0f - kFilteringFactor);
                // Negating both parts turns the angle by half a turn; with x at -9.8 and y at 0
                // the reading is atan2(0, 9.8) = 0.
                currentRawReading = (float) Math.atan2(-accelerationY, -accelerationX);

                // The offset is added in radians and the result is expressed as rise over a
                // 12-unit run: an angle of 0.5 rad gives 12 * tan(0.5) ≈ 6.56.
                float angle = calibratedAngleFromAngle(currentRawReading);
                double value = 12.0 * Math.tan(angle);
                String stringDegree;
                float absAngle = Math.abs((float) (value));
                // A rise above 40, steeper than about 73.3 degrees, returns early and leaves the
                // last shown value unchanged. Only magnitudes are shown, so tilting either way
                // gives the same positive value.
                if (absAngle > 40f) {
                    return;
                } else if (loadYesMetricOrNoStandardBoolKey()) {
                    // Degrees are recovered from the rise: atan(6.56 / 12) ≈ 0.5 rad is shown as
                    // 28.6, where the standard branch would show 6.6.
                    float angleInDegree = (float) Math.toDegrees((float) Math.atan(absAngle / 12.0f));
                    // Formatting follows the device locale, so the decimal separator may be a
                    // comma.
                    stringDegree = String.format(getResources().getConfiguration().locale, "%.1f", (angleInDegree));
                } else {
                    stringDegree = String.format(getResources().getConfiguration().locale, "%.1f", (absAngle));
                }

                WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

                    if (windowManager != null) {
                        // The display rotation decides which landscape side is recorded. Without a
                        // window manager it falls back to rotation 90, and portrait rotations
                        // leave the last side unchanged.
                        rotation = windowManager.getDefaultDisplay().getRotation();
                    } else {
                        rotation = Surface.ROTATION_90;
                    }


                    // Reverse the rotation to get the equalivant rotation
                    if (rotation == Surface.ROTATION_90) {
                        if (orientation != lanscapeLeft) {
                            orientation = lanscapeLeft;
                        }
                    } else if (rotation == Surface.ROTATION_270) {
                        if (orientation != lanscapeRight) {
                            orientation = lanscapeRight;
                        }
                    }

                    numbersView.setText(String.valueOf(stringDegree));

            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // A result with anything other than exactly one permission and one grant is treated as
            // a denial.
            if (permissions.length != 1 || grantResults.length != 1) {
                Toast.makeText(this, R.string.camera_permission_not_granted, Toast.LENGTH_SHORT).show();
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.camera_permission_not_granted, Toast.LENGTH_SHORT).show();
            } else if (openCameraAfterInstall) {
                openCameraAfterInstall = false;
                cameraButton.performClick();
            }
        }
    }


    /**
     * Adds the stored offset to a raw reading and records that reading as the current raw value.
     * The offset is read from preferences on every call, so a new calibration applies from the
     * next sensor event.
     */
    public float calibratedAngleFromAngle(float reading) {
        float calibratedReading = reading + this.loadCalibrationOffsetKey();
        this.currentRawReading = reading;
        return calibratedReading;
    }

    /**
     * The calibration offset is in radians.
     */
    public void saveCalibrationOffsetKey(float offset) {
        // The offset and the orientation at calibration time are written together and applied
        // asynchronously.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefs.putFloat("CalibrationOffsetKey", offset);
        prefs.putInt("CalibrationOrientation", orientation);
        prefs.apply();
    }

    /**
     * Returns 0 when no calibration has been saved, which leaves readings unshifted.
     */
    public Float loadCalibrationOffsetKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getFloat("CalibrationOffsetKey", 0.0f);
    }

    /**
     * Returns the orientation stored with the last calibration, or lanscapeLeft if none was saved.
     */
    public int loadCalibrationOrientationKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getInt("CalibrationOrientation", lanscapeLeft);
    }

    /**
     * True selects degrees and false selects rise per 12; the default is false.
     */
    public boolean loadYesMetricOrNoStandardBoolKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("yesMetricNoStandard", false);
    }

    // This method is to create InMobiAds
    public void createInMobiAds() {
        // Runs only when ads are allowed. A 320 by 50 dp banner is added, converted to pixels by
        // screen density, so at density 2 it measures 640 by 100 pixels.
        if (ApplicationDelegate.shouldShowAds()) {
//        Banner Ads
            final InMobiBanner banner = new InMobiBanner(this, 1234567890);
            float density = getResources().getDisplayMetrics().density;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (320 * density), (int) (50 * density));
            adFrameLayout.addView(banner, params);
            banner.setListener(new InMobiBanner.BannerAdListener() {
                @Override
                public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                    Log.d("InMobi", "onAdLoaded");
                    // A successful load slides the ad frame in, and a failure slides it out.
                    showAdView(true);
                }

                @Override
                public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    Log.d("InMobi", "onAdLoadFailed");
                    showAdView(false);
                }

                @Override
                public void onAdDisplayed(InMobiBanner inMobiBanner) {
                    Log.d("InMobi", "onAdDisplayed");
                }

                @Override
                public void onAdDismissed(InMobiBanner inMobiBanner) {
                    Log.d("InMobi", "onAdDismissed");
                }

                @Override
                public void onAdInteraction(InMobiBanner inMobiBanner, Map map) {
                    Log.d("InMobi", "onAdInteraction");
                }

                @Override
                public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                    Log.d("InMobi", "onUserLeftApplication");
                }

                @Override
                public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map map) {
                    Log.d("InMobi", "onAdRewardActionCompleted");

                }
            });
            banner.load();
        }
    }

    // This method is to create Facebook Banner ads
    public void createFacebookAds() {
        // Adds and loads a Facebook banner when ads are allowed; otherwise it destroys both
        // banners and hides the frame.
        if (ApplicationDelegate.shouldShowAds()) {
            facebookAdView = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            // The listener is attached before loading, so the first result reaches showAdView.
            setFacebookAdListner(facebookAdView);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            facebookAdView.setLayoutParams(layoutParams);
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

    // This method is to set Facebook ads listner
    public void setFacebookAdListner(com.facebook.ads.AdView adView) {
        // Only load success and error change the frame, through showAdView; clicks and impressions
        // are only logged.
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

    public void createAds() {
        // The attempt is marked before any check, so later consent broadcasts can retry even if
        // this call builds nothing.
        hasTriedToLoadAd = true;
        if (ApplicationDelegate.shouldShowAds() && ApplicationDelegate.hasCheckedConsent) {
            // An existing AdMob view is resumed instead of rebuilt, so repeated consent broadcasts
            // do not add more views.
            if (adMobView == null) {
                adMobView = new AdView(mContext);
                AdRequest.Builder adRequest = ApplicationDelegate.getAdBuilder();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // A generated view id is only assigned on API 17 and later, where
                    // View.generateViewId exists.
                    adMobView.setId(View.generateViewId());
                }

                com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
                int adSizeWidthInDp;
                int adSizeHeightInDp;

                // Convert the Admob Smart Banner size into DP values.
                adSizeWidthInDp = Math.round(adSize.getWidthInPixels(this) / Resources.getSystem().getDisplayMetrics().density);
                adSizeHeightInDp = Math.round(adSize.getHeightInPixels(this) / Resources.getSystem().getDisplayMetrics().density);

                adMobView.setAdSize(adSize);
                adMobView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
                // Size, unit id and listener are all set before loadAd, so no result is missed.
                setAdMobAdListener(adMobView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                adMobView.setLayoutParams(params);
                adFrameLayout.addView(adMobView);
                adMobView.loadAd(adRequest.build());
            } else {
                adMobView.resume();
                Toast.makeText(mContext, "Consent NO", Toast.LENGTH_SHORT).show();
            }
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

    public void setAdMobAdListener(AdView adView) {
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Any load failure first hides the frame.
                showAdView(false);
                switch (errorCode) {
                    // On AdMob's no-fill result the Facebook banner is tried instead. The AdMob
                    // listener is cleared first so that later callbacks from it do nothing.
                    case AdRequest.ERROR_CODE_NO_FILL:
                        // Any error code other than no-fill only hides the frame, with no fallback
                        // banner.
                        adMobView.setAdListener(null);
                        createFacebookAds();
                        break;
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
                // The frame background is made transparent once an AdMob ad has loaded.
                adFrameLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * Slides the ad frame in from below or out downward over 500 ms. Each direction only starts
     * when the frame's visibility is the opposite one, so repeated calls with the same flag do
     * nothing.
     */
    public void showAdView(boolean shouldShow) {
        if (shouldShow) {
            if (adFrameLayout.getVisibility() == View.GONE) {
                // Starting one frame height lower makes the banner rise into place, and the frame
                // becomes visible as the animation starts.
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
                        // The frame is set to GONE only after it has slid fully out of view.
                        adFrameLayout.setVisibility(View.GONE);
                    }
                });

            }
        }
    }


    // Consent Stuff
    private BroadcastReceiver GDPRConsentNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The consent value is only logged. Any broadcast retries createAds, but only after a
            // first attempt has set hasTriedToLoadAd.
            String consent = intent.getStringExtra("GDPRConsent");
            Log.d("GDPRConsentNotification", "GDPRConsent: " + consent);
            if (hasTriedToLoadAd) {
                createAds();
            }
        }
    };

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
