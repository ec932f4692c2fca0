package com.solvotor.pitchgauge;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.arch.lifecycle.Lifecycle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.cam2.AbstractCameraActivity;
import com.commonsware.cwac.cam2.CameraController;
import com.commonsware.cwac.cam2.CameraEngine;
import com.commonsware.cwac.cam2.CameraSelectionCriteria;
import com.commonsware.cwac.cam2.CameraView;
import com.commonsware.cwac.cam2.Facing;
import com.commonsware.cwac.cam2.FlashMode;
import com.commonsware.cwac.cam2.FocusMode;
import com.commonsware.cwac.cam2.PictureTransaction;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.solvotor.pitchgauge.util.ConfirmationDialogFragment;
import com.solvotor.pitchgauge.util.ExifController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own accelerometer listener: onResume registers it, and onPause, onStop and
 * each shutter release unregister it, so the reading stays frozen while a picture is captured and
 * saved until ImageSaver's final step registers it again.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends AppCompatActivity implements SensorEventListener {

    public SensorManager sensorManager = null;
    ImageButton toggle_slideout_menu, pitchViewToggle, popout_camera_widget_accept_button,
            goToPhotoAlbumButton, lightToggleOn, snapButton, locationToggleButton;
    /**
     * Smoothed accelerometer components kept between onSensorChanged calls; each sample moves them
     * only kFilteringFactor of the way towards the new value, and they start at 0, so the first
     * readings ramp up from zero.
     */
    float accelerationX;
    float accelerationY;

    /**
     * Angle in radians after smoothing but before the calibration offset is added; written by
     * onSensorChanged and again by calibratedAngleFromAngle with the same value.
     */
    public float currentRawReading;

    /**
     * True while the slide-out menu is open; the toggle's click handler reads it to choose the
     * open or close animation and then flips it.
     */
    boolean isCameraMenuShowing;
    MyLocation my_location;
    ProgressBar location_spinner, progressBar;
    CountDownTimer timer;
    /**
     * Request codes matched in onRequestPermissionsResult; a camera grant is picked up by the
     * permission check that onResume runs again once the permission dialog closes.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int LOCATION_CODE_PERMISSION = 2;
    private static final String FRAGMENT_DIALOG = "dialog";
    TextView numbersView, locationTextLabel;
    Spinner myAddressList;
    private FrameLayout previewStack;
    /**
     * Set to true after every save attempt, whether or not the photo was written.
     */
    boolean anyPicturesTaken;
    EditText savedimagetextview;
    /**
     * When true, the next slide-out toggle click runs its animations with a duration of 0 and
     * clears the flag; onCreate uses it to open the menu at once without a visible slide.
     */
    boolean blockAnimation;
    /**
     * Path of the last saved photo, set by ImageSaver from CameraPhoneStorageSystem before the
     * file is opened.
     */
    String filePathToSave;
    RelativeLayout overlayview;
    AdView adMobView;
    RelativeLayout adFrameLayout;
    CameraOverlay cameraOverlay;
    /**
     * Drawing-cache snapshot of cameraOverlay taken at shutter release; combineImages draws it
     * over the photo and then sets it back to null, so each snapshot is merged at most once.
     */
    Bitmap viewToOverlay;
    /**
     * Shown at full opacity and faded out on each shutter release as a capture cue, then set to
     * GONE when the fade ends.
     */
    ImageView flashView;

    /**
     * Values stored in orientation to remember which landscape side last set the preview rotation;
     * lanscapeLeft is also the default returned for the stored calibration orientation.
     */
    static final int lanscapeLeft = 2;
    static final int lanscapeRight = 1;
    int timerStart, slidingCameraMenu_width, slidingCameraMenu_height;
    SlidingCameraMenu slidingCameraMenu;
    /**
     * orientation is -1 when no side has been applied yet; onStart and the torch toggle reset it
     * to -1 so the next sensor event applies the preview rotation again.
     */
    int testOrientation, orientation;
    /**
     * Latest degrees from the OrientationEventListener, 0 to 359, or
     * OrientationEventListener.ORIENTATION_UNKNOWN when the device lies flat.
     */
    int mDeviceOrientation;
    /**
     * Display rotation (Surface.ROTATION_90 or ROTATION_270) recorded when the camera starts or
     * restarts; previewStack stays at 0 degrees while the display matches it and is turned 180
     * degrees otherwise, and it stays 0 (ROTATION_0) if the display was in neither rotation.
     */
    long startCameraViewRotation;
    boolean ledOn, canRotate;
    private Context mContext;
    /**
     * Created once in onResume after camera permission is held, then stopped in onStop, started
     * again in onStart and onResume, and destroyed in onDestroy.
     */
    private CameraController ctlr;
    /**
     * Created on first use by getBackgroundHandler and quit in onDestroy; null means no background
     * thread is running.
     */
    private Handler mBackgroundHandler;
    /**
     * Target of each capture: pic.jpg in the app's own external files folder, where the controller
     * writes the JPEG before the same bytes are decoded and saved again under a new name.
     */
    private File mFile;
    private IntentFilter mIntentFilter;

    private static final String TAG = "CameraActivity";


    /**
     * Kept as a field so onDestroy can disable it.
     */
    OrientationEventListener mOrientationEventListener;


    private boolean inPreview;

    /**
     * Orders sizes by pixel area. The products are computed in long, so a size such as 50000 x
     * 50000 (2,500,000,000 pixels) does not overflow int, and Long.signum folds the difference to
     * -1, 0 or 1.
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            long value = (long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight();
            return Long.signum(value);

        }
    }

    /**
     * The order of calls matters: showFullScren must come before setContentView because window
     * features must be requested before content is added, and initiateAllVariables must come
     * before the initiate methods that attach listeners to the views it looks up.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inPreview = true;
        anyPicturesTaken = false;
        blockAnimation = false;
        isCameraMenuShowing = false;
        slidingCameraMenu_width = 0;
        slidingCameraMenu_height = 0;
        testOrientation = 0;
        orientation = 0;
        ledOn = false;
        canRotate = true;
        mContext = this;
        // The value read is discarded; only a missing setting, which makes getInt without a
        // default throw SettingNotFoundException, reaches the catch.
        try {
            Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            //Rotating is turned on
        } catch (Settings.SettingNotFoundException e) {
            //Rotating is turned off
            AnalyticsTrackers.trackEvent("Track-Event", "Orientation Disabled", null);

        }


        viewToOverlay = null;

        showFullScren();
        setContentView(R.layout.camerview2);
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

        checkForPermissions();
        initiateAllVariables();
        setOrientationSettings();
        initiateSlideOutDrawer();
        initiatePitchToggle();
        initiateLightToggleButton();
        initiateGoToPhotoAlbumButton();
        initiateLocationButton();
        initiateLocationLongPressButton();

        initiateSnapButton();
        // Marks that this screen began loading the camera; onStart writes the matching
        // hasSuccessfullyLoadCameraAPI2 flag once the activity is visible.
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor ed = shared.edit();
        ed.putBoolean("hasStartedToLoadCameraAPI2", true);
        ed.apply();

        // With extras present, getInt returns 0 for a missing key, so only an explicit 10 switches
        // to return-pitch mode: snap button and menu hidden, accept button shown. With no extras
        // the menu is opened unless the last toggle stored it as closed; with extras that are not
        // 10, neither happens.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int needsToReturnPitch10Yes0No = extras.getInt("needsToReturnPitch10Yes0No");
            //The return pitch code is 10
            if (needsToReturnPitch10Yes0No == 10) {
                snapButton.setVisibility(View.GONE);
                slidingCameraMenu.setVisibility(View.GONE);
                popout_camera_widget_accept_button.setVisibility(View.VISIBLE);
            }
        } else if (!shared.getBoolean("shouldSlideOutMenuBeClosed", false)) {
            // blockAnimation makes the simulated click open the menu with zero-length animations.
            blockAnimation = true;
            toggle_slideout_menu.performClick();
        }
    }

    /**
     * The listener only records degrees into mDeviceOrientation; it is enabled only when the
     * hardware can report orientation. canRotate is true from onCreate, so the screen is locked to
     * landscape but may flip between the two landscape sides with the sensor.
     */
    public void setOrientationSettings() {
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                mDeviceOrientation = orientation;

            }
        };

        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
        if (canRotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    }

    /**
     * Asks for storage permission without blocking: when the platform says a rationale should be
     * shown, a dialog explains first and its OK button makes the request; otherwise the request is
     * made at once. The answer comes back under REQUEST_WRITE_STORAGE.
     */
    public void checkForPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission to record denied");
            if (ActivityCompat.
                    shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.Permission_to_access_the_Gallery_is_required)
                        .setTitle("");
                builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        Log.i(TAG, "Clicked");
                        makeRequest();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            } else {

                makeRequest();
            }


        }


    }

    public void initiatePitchToggle() {
        // Each click flips the overlay and swaps the button background the opposite way: showing
        // the overlay sets toggle_pitchview_off and hiding it sets toggle_pitchview_on.
        // hidePitchView records its own event, so each click records two.
        pitchViewToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A hidden overlay is switched on.
                if (cameraOverlay.getVisibility() == View.GONE) {
                    AnalyticsTrackers.trackEvent("Track-Event", "Pitch Toggle On", null);
                    hidePitchView(false);
                    pitchViewToggle.setBackgroundResource(R.drawable.toggle_pitchview_off);

                } else {
                    AnalyticsTrackers.trackEvent("Track-Event", "Pitch Toggle Off", null);
                    hidePitchView(true);
                    pitchViewToggle.setBackgroundResource(R.drawable.toggle_pitchview_on);
                }
            }
        });

    }

    /**
     * Switching the torch stops the controller, hands the engine a new preferred flash list and
     * starts it again. ledOn and the icon change before the restart, so they change even when the
     * restart throws, for example while no controller exists yet.
     */
    public void initiateLightToggleButton() {
        lightToggleOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ledOn == false) {
                    //turn light on

                    lightToggleOn.setBackgroundResource(R.drawable.toggle_light_on);
                    ledOn = true;
                    try {
                        getController().stop();
                        // TORCH is listed ahead of OFF so the engine can fall back to OFF where
                        // torch mode is not offered.
                        List<FlashMode> list = new ArrayList<FlashMode>();
                        list.add(FlashMode.TORCH);
                        list.add(FlashMode.OFF);
                        getController().getEngine().setPreferredFlashModes(list);
                        getController().start();
                        // After the restart the current display side becomes the new start
                        // rotation, and orientation is reset to -1 so the next sensor event
                        // reapplies previewStack's rotation against it. In any other display
                        // rotation neither field changes.
                        WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        int rotation = window.getDefaultDisplay().getRotation();
                        if (rotation == Surface.ROTATION_90) {
                            startCameraViewRotation = Surface.ROTATION_90;
                            orientation = -1;
                        } else if (rotation == Surface.ROTATION_270) {
                            startCameraViewRotation = Surface.ROTATION_270;
                            orientation = -1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (ledOn == true) {
                    //turn light off
                    lightToggleOn.setBackgroundResource(R.drawable.toggle_light_off);
                    ledOn = false;
                    try {
                        getController().stop();
                        List<FlashMode> list = new ArrayList<FlashMode>();
                        list.add(FlashMode.OFF);
                        getController().getEngine().setPreferredFlashModes(list);
                        getController().start();
                        WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        int rotation = window.getDefaultDisplay().getRotation();
                        if (rotation == Surface.ROTATION_90) {
                            startCameraViewRotation = Surface.ROTATION_90;
                            orientation = -1;
                        } else if (rotation == Surface.ROTATION_270) {
                            startCameraViewRotation = Surface.ROTATION_270;

                            orientation = -1;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void initiateGoToPhotoAlbumButton() {
        goToPhotoAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.trackEvent("Track-Event", "Clicked PhotoPreview", null);
                // Starts the album screen by action string rather than by class; startActivity
                // throws ActivityNotFoundException when nothing handles that action.
                Intent intent = new Intent("com.solvotor.pitchgauge.PhotoPreview.ViewPagerActivity");
                startActivity(intent);
            }
        });
    }

    /**
     * Lets the user type or edit the location text by hand. The dialog starts with the label's
     * current text, OK copies the edited text into the label, and both buttons hide the spinner
     * and show the button again.
     */
    public void initiateLocationLongPressButton() {
        locationToggleButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CharSequence finalItems[] = new CharSequence[1];
                String option1 = getString(R.string.Enter_Address_Or_Comment);

                finalItems[0] = option1;

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.Enter_Address_Or_Comment);

                // Set up the input
                final EditText input = new EditText(mContext);
                input.setText(locationTextLabel.getText());
                builder.setView(input);


                // Set up the buttons
                builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        locationTextLabel.setText(input.getText().toString());
                        location_spinner.setVisibility(View.GONE);
                        locationToggleButton.setVisibility(View.VISIBLE);
                        dialog.dismiss();

                    }
                });

                // Set up the buttons
                builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        location_spinner.setVisibility(View.GONE);
                        locationToggleButton.setVisibility(View.VISIBLE);
                        dialog.dismiss();

                    }
                });


                builder.show();
                // Returning true consumes the long press, so the normal click handler does not
                // also start a location lookup.
                return true;
            }
        });
    }

    /**
     * Hides the button behind a spinner, then starts a lookup through MyLocation, which reports
     * back to locationResult. On Android M and later without fine location permission the request
     * is made instead, and onRequestPermissionsResult starts the lookup once it is granted; below
     * M the runtime check is skipped.
     */
    public void initiateLocationButton() {
        locationToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                location_spinner.setVisibility(View.VISIBLE);
                locationToggleButton.setVisibility(View.GONE);
                AnalyticsTrackers.trackEvent("Track-Event", "getLocation", null);

                boolean needPermissions = false;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Permission to record denied");
                    final String[] PERMISSION_LOCATION =
                            {Manifest.permission.ACCESS_FINE_LOCATION};
                    requestPermissions(PERMISSION_LOCATION, LOCATION_CODE_PERMISSION);
                    needPermissions = true;

                }
                if (needPermissions == false) {
                    my_location = new MyLocation();
                    my_location.init(mContext, locationResult);
                }

            }
        });
    }

    /**
     * A press starts the timer, a cancel or outside touch stops it, and lifting the finger
     * captures a picture. Returning false leaves the event unconsumed, so the button's own touch
     * handling still runs.
     */
    public void initiateSnapButton() {
        snapButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    startTimer();
                } else if (action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_CANCEL) {
                    cancelTimer();
                    return false;
                } else if (action == MotionEvent.ACTION_UP) {

                    cancelTimer();

                    // Unregistering first freezes numbersView and the overlay at the reading shown
                    // when the finger lifted; the listener comes back after saving or after a
                    // failed capture.
                    sensorManager.unregisterListener(CameraActivity.this);
                    snapButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    // Alpha is reset to 1 in case it was changed, so every fade starts from fully
                    // opaque.
                    flashView.setAlpha(1);
                    flashView.setVisibility(View.VISIBLE);
                    Animation flashFade = AnimationUtils.loadAnimation(mContext, R.anim.fadingflashview);
                    flashFade.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            flashView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    flashView.startAnimation(flashFade);

                    // The overlay is snapshotted before takePicture so the saved image shows the
                    // reading at release time; with the overlay hidden, viewToOverlay keeps
                    // whatever it held before.
                    if (cameraOverlay.getVisibility() == View.VISIBLE) {
                        viewToOverlay = takeImage(cameraOverlay);
                        AnalyticsTrackers.trackEvent("Track-Event", "Snap With Overlay", null);

                    } else {
                        AnalyticsTrackers.trackEvent("Track-Event", "Snap With Without", null);
                    }
                    snapButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // From here on the result arrives as a PictureTakenEvent, or takePicture
                    // restores the button itself if the request throws.
                    takePicture();

                }
                return false;
            }
        });
    }

    /**
     * Must run after setContentView, since every lookup here needs the inflated layout. It also
     * sets the first visible state: accept button, address list, progress bar and location spinner
     * hidden, location button shown, label empty and torch icon off.
     */
    public void initiateAllVariables() {
        mFile = new File(getExternalFilesDir(null), "pic.jpg");
        previewStack = (FrameLayout) findViewById(R.id.cwac_cam2_preview_stack);

        snapButton = (ImageButton) findViewById(R.id.cameraCaptureButton);
        slidingCameraMenu = (SlidingCameraMenu) findViewById(R.id.camera_sliding_preview_list2);

        popout_camera_widget_accept_button = (ImageButton) findViewById(R.id.popout_camera_widget_accept_button);
        popout_camera_widget_accept_button.setVisibility(View.GONE);

        overlayview = (RelativeLayout) findViewById(R.id.overlayview2);
        cameraOverlay = (CameraOverlay) findViewById(R.id.camera_overlay2);
        pitchViewToggle = (ImageButton) findViewById(R.id.pitch_view_toggle_2);
        goToPhotoAlbumButton = (ImageButton) findViewById(R.id.photo_album_button2);
        flashView = (ImageView) findViewById(R.id.flashView2);
        savedimagetextview = (EditText) findViewById(R.id.savedimagetextview2);
        numbersView = (TextView) findViewById(R.id.cameralabel2);
        locationToggleButton = (ImageButton) findViewById(R.id.location_toggle2);
        locationToggleButton.setVisibility(View.VISIBLE);
        locationTextLabel = (TextView) findViewById(R.id.locationlabel2);
        locationTextLabel.setText("");
        myAddressList = (Spinner) findViewById(R.id.addresslist2);
        myAddressList.setVisibility(View.GONE);
        lightToggleOn = (ImageButton) findViewById(R.id.light_toggle_on2);
        lightToggleOn.setBackgroundResource(R.drawable.toggle_light_off);
        lightToggleOn.setTag(R.drawable.toggle_light_on);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);
        location_spinner = (ProgressBar) findViewById(R.id.location_spinner2);
        location_spinner.setVisibility(View.GONE);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mIntentFilter.addDataScheme("file");

    }

    public void initiateSlideOutDrawer() {
        toggle_slideout_menu = (ImageButton) findViewById(R.id.toggle_slideout_menu2);
        try {
            // Margins can only be worked out after the first layout pass, when measured sizes
            // exist. The listener removes itself on its first call, so the hidden-menu margin is
            // set once, and the measured menu width is kept for the close animation.
            toggle_slideout_menu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    toggle_slideout_menu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    slidingCameraMenu_width = slidingCameraMenu.getMeasuredWidth();
                    slidingCameraMenu_height = slidingCameraMenu.getMeasuredHeight();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingCameraMenu.getLayoutParams();
                    // The menu's right margin is pushed negative so that only the toggle's width
                    // plus twice its x offset of it stays on screen. For example, a 400 px menu
                    // with a 60 px toggle at x 10 gets rightMargin -400 + 60 + 20 = -320.
                    layoutParams.rightMargin = -slidingCameraMenu_width + toggle_slideout_menu.getMeasuredWidth() + (int) (2 * toggle_slideout_menu.getX());
                    slidingCameraMenu.setLayoutParams(layoutParams);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
        toggle_slideout_menu.setTransitionName("slidingCameraMenu");

        toggle_slideout_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open and close run the same way: the toggle arrow rotates 180 degrees about its
                // centre while the menu slides sideways by the distance between its open and
                // closed positions, then the real margin is set. The chosen state is saved so
                // onCreate can reopen the menu next time.
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingCameraMenu.getLayoutParams();


                // A zero duration is used once after onCreate's simulated click; every other click
                // animates over 300 ms.
                int animationTime = 300;
                if (CameraActivity.this.blockAnimation) {
                    CameraActivity.this.blockAnimation = false;
                    animationTime = 0;
                }

                // Copied to a final local because the anonymous listeners below capture it.
                final int animationTime1 = animationTime;
                if (isCameraMenuShowing == false) {
                    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor ed = shared.edit();
                    ed.putBoolean("shouldSlideOutMenuBeClosed", false);
                    ed.apply();
                    int smWidth = slidingCameraMenu.getMeasuredWidth();
                    // Slide distance for opening, negative so the menu moves left: with the
                    // figures above, 60 + 20 - 400 = -320 px.
                    final float slideOutMenuFinalXValue = (0 + toggle_slideout_menu.getMeasuredWidth() + (toggle_slideout_menu.getX()) * 2) - smWidth;
                    AnalyticsTrackers.trackEvent("Track-Event", "CameraSlideOutMenu-Open", null);
                    isCameraMenuShowing = true;

                    RotateAnimation rotateAnimation = new RotateAnimation(0, -180, toggle_slideout_menu.getMeasuredWidth() / 2, toggle_slideout_menu.getMeasuredHeight() / 2);
                    rotateAnimation.setDuration(animationTime1);
                    rotateAnimation.setFillEnabled(true);

                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                            // The slide starts when the rotation starts, so both move together
                            // over the same duration.
                            final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, slideOutMenuFinalXValue, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                            translateAnimation.setDuration(animationTime1);


                            // Fill is off, so the slide's visual offset ends with the animation;
                            // onAnimationEnd then sets a real margin so the menu stays where the
                            // slide left it.
                            translateAnimation.setFillEnabled(false);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    int adMarginBecauseOnIPhone = -3;
                                    slidingCameraMenu.clearAnimation();
                                    // dpToPixel turns -3 dp into a small negative margin, for
                                    // example -8 px at density 3.
                                    layoutParams.rightMargin = dpToPixel(adMarginBecauseOnIPhone);
                                    slidingCameraMenu.setLayoutParams(layoutParams);

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            slidingCameraMenu.startAnimation(translateAnimation);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The arrow icon is swapped only when the rotation ends, so it points
                            // the right way for the next click.
                            toggle_slideout_menu.setBackgroundResource(R.drawable.slideout_arrow_icon_close);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    toggle_slideout_menu.startAnimation(rotateAnimation);

                } else {
                    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor ed = shared.edit();
                    ed.putBoolean("shouldSlideOutMenuBeClosed", true);
                    ed.apply();
                    int smWidth = slidingCameraMenu.getMeasuredWidth();
                    // Positive distance for closing, the mirror of the opening value: 400 - (60 +
                    // 20) = +320 px.
                    final float slideOutMenuFinalXValue = smWidth - (0 + toggle_slideout_menu.getMeasuredWidth() + (toggle_slideout_menu.getX()) * 2);
                    AnalyticsTrackers.trackEvent("Track-Event", "CameraSlideOutMenu-Close", null);
                    isCameraMenuShowing = false;

                    RotateAnimation rotateAnimation = new RotateAnimation(0, 180, toggle_slideout_menu.getMeasuredWidth() / 2, toggle_slideout_menu.getMeasuredHeight() / 2);
                    rotateAnimation.setDuration(animationTime1);
                    rotateAnimation.setFillEnabled(true);
                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                            final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, slideOutMenuFinalXValue, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                            translateAnimation.setDuration(animationTime1);


                            translateAnimation.setFillEnabled(false);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    slidingCameraMenu.clearAnimation();
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingCameraMenu.getLayoutParams();
                                    // Restores the hidden-menu margin with the width measured at
                                    // first layout, the same formula as in onGlobalLayout.
                                    layoutParams.rightMargin = -slidingCameraMenu_width + toggle_slideout_menu.getMeasuredWidth() + (int) (2 * toggle_slideout_menu.getX());
                                    slidingCameraMenu.setLayoutParams(layoutParams);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            slidingCameraMenu.startAnimation(translateAnimation);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toggle_slideout_menu.setBackgroundResource(R.drawable.slideout_arrow_icon);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    toggle_slideout_menu.startAnimation(rotateAnimation);

                }
            }
        });
    }

    /**
     * Returns result code 10 with capturedPitch stored as the float 0;
     * acceptPitchFromPopoutPitchGauge puts a String under the same key, so the caller has to
     * expect either type.
     */
    @Override
    public void onBackPressed() {
        AnalyticsTrackers.trackEvent("Track-Event", "Pitch Gauge Widget-Camera- CANCEL", null);
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putFloat("capturedPitch", 0);
        returnIntent.putExtras(bundle);
        setResult(10, returnIntent);
        finish();
        super.onBackPressed();
    }

    /**
     * Starts a five-second countdown that ticks about once a second and counts timerStart down
     * from 2, reaching 0 on the second tick. onFinish drops the reference, so a later cancelTimer
     * finds nothing to cancel.
     */
    public void startTimer() {
        timerStart = 2;
        timer = new CountDownTimer(5000, 1000) {

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @SuppressLint("NewApi")
            public void onTick(long millisUntilFinished) {
                timerStart--;
                if (timerStart == 0) {

                    PackageManager pm = CameraActivity.this.getPackageManager();

                    if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        // no camera on this device
                    } else {
                        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {

                        }


                    }
                }
            }

            @Override
            public void onFinish() {
                timer.cancel();
                timer = null;
            }
        }.start();
    }

    /**
     * Safe to call repeatedly thanks to the null check; the cancel event is recorded on every
     * call, including the one made on a normal finger lift.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        AnalyticsTrackers.trackEvent("Track-Event", "Calibration Cancelled", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    Uri chosenImageUri = data.getData();

                    Log.d(TAG, "CHOSEN IMAGE: " + chosenImageUri);

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(chosenImageUri, "image/*");

                    startActivity(intent);
                }
        }
    }

    /**
     * Turns on the view's drawing cache and returns its cache bitmap; getDrawingCache gives null
     * when the cache cannot be built, for example while the view has zero size.
     */
    private Bitmap takeImage(View v) {
        v.setDrawingCacheEnabled(true);
        return v.getDrawingCache();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();
        // -1 matches neither landscape value, so the next sensor event applies the preview
        // rotation again.
        orientation = -1;
        FlurryAgent.onStartSession(this);
        FlurryAgent.onPageView();
        // The snap button is GONE only in return-pitch mode, so the screen name tells the two
        // launch modes apart.
        if (snapButton.getVisibility() != View.GONE) {

            AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "CameraView", this.getClass().getSimpleName());
        } else {

            AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "CameraView-GetPitch to SquareCal", this.getClass().getSimpleName());
        }
        // On the first start ctlr is still null because it is created in onResume; after a stop it
        // is started again here.
        if (ctlr != null) {
            try {
                ctlr.start();
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Exception starting controller", e);
            }
        }
        // Joining the bus here and leaving it in onStop means camera events are handled only while
        // the activity is started.
        AbstractCameraActivity.BUS.register(this);

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor ed = shared.edit();
        ed.putBoolean("hasSuccessfullyLoadCameraAPI2", true);
        ed.apply();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause so readings stop while the screen is not in
        // the foreground.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);

        // With permission the controller is created on the first resume and only restarted
        // afterwards. Without it, either a rationale dialog or a direct request follows, and the
        // next onResume runs this check again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            if (ctlr == null) {
                setController(new CameraController(FocusMode.OFF, onError, true, false));
            } else {
                ctlr.start();
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ConfirmationDialogFragment.newInstance(R.string.camera_permission_confirmation,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION, R.string.camera_permission_not_granted)
                    .show(getSupportFragmentManager(), FRAGMENT_DIALOG);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
        // Records the display side the camera preview starts in; onSensorChanged compares later
        // display rotations with it.
        WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = window.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90) {
            startCameraViewRotation = Surface.ROTATION_90;
        } else if (rotation == Surface.ROTATION_270) {
            startCameraViewRotation = Surface.ROTATION_270;

        }
    }


    @Override
    public void onPause() {
        // Must stay paired with the registration in onResume.
        sensorManager.unregisterListener(this);
        if (adMobView != null) {
            adMobView.pause();
        }
        super.onPause();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onStop() {
        super.onStop();

        sensorManager.unregisterListener(this);
        FlurryAgent.onEndSession(this);

        // A failing stop is reported to the controller through postError with a fixed code and
        // logged; it does not stop the rest of onStop.
        if (ctlr != null) {
            try {
                ctlr.stop();
            } catch (Exception e) {
                ctlr.postError(3494, e);
                Log.e(getClass().getSimpleName(), "Exception stopping controller", e);
            }
        }
        AbstractCameraActivity.BUS.unregister(this);
    }

    /**
     * Offset in radians added to every reading, 0.0 when no calibration has been stored.
     */
    public Float loadCalibrationOffsetKey() {
        return PreferenceManager.getDefaultSharedPreferences(this).getFloat("CalibrationOffsetKey", 0.0f);
    }

    public int loadCalibrationOrientationKey() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("CalibrationOrientation", lanscapeLeft);
    }

    /**
     * Turns each smoothed sample into a pitch label and keeps the preview the right way up.
     * Example: filtered x = -9.6, y = -2.0 gives atan2(2.0, 9.6) = 0.2053 rad; with no offset,
     * tan(0.2053) * 12 = 2.5, shown as "2.5", or atan(2.5 / 12) = 11.8 degrees in metric mode.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("NewApi")
    @Override
    public void onSensorChanged(SensorEvent event) {

        synchronized (this) {

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Low-pass filter: new = 0.05 * sample + 0.95 * old. From rest at 0, a steady 9.8
                // sample gives 0.49 after one event.
                accelerationX = event.values[0] * kFilteringFactor
                        + accelerationX * (1.0f - kFilteringFactor);
                accelerationY = event.values[1] * kFilteringFactor
                        + accelerationY * (1.0f - kFilteringFactor);
                // Negating both components measures the angle from the direction gravity pulls
                // when the device lies level on its side, so that position reads 0.
                float newAngle = (float) Math.atan2(-accelerationY, -accelerationX);
                float newRadians = newAngle;

                currentRawReading = newRadians;

                newRadians = calibratedAngleFromAngle(newRadians);

                //measuredHeightFromAngle
                float rise = (float) (Math.tan(newRadians) * 12);
                // Rise is the height gained over a run of 12; the sign is dropped, so tilting
                // either way gives the same value.
                rise = Math.abs(rise);

                // Readings above 40, that is angles beyond about 73.3 degrees (atan(40 / 12)),
                // skip the whole update, so the label and the preview rotation keep their last
                // state.
                if (rise <= 40) {

                    boolean metric = loadYesMetricOrNoStandardBoolKey();
                    float labelValue = rise;
                    if (metric) {
                        float radiant = (float) Math.atan(rise / 12);
                        float degree = (float) Math.toDegrees(radiant);
                        labelValue = degree;
                    }
                    // String.format uses the default locale, so some locales show a comma as the
                    // decimal separator, for example "2,5".
                    String roundedDecimalString = "";
                    if (metric) {
                        roundedDecimalString = String.format("%.1f", labelValue);
                    } else {
                        roundedDecimalString = String.format("%.1f", labelValue);
                    }

                    // Rotate the preview to match the display rotation
                    int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                            .getRotation();

                    // The orientation guard limits setRotation to a change of landscape side or to
                    // the first event after a reset. Example: the camera started at ROTATION_90
                    // and the device turns to ROTATION_270, so orientation becomes lanscapeRight
                    // and previewStack turns 180 degrees because 90 is not 270.
                    switch (rotation) {
                        case Surface.ROTATION_90:
                            if (orientation != lanscapeLeft) {
                                orientation = lanscapeLeft;
                                if (startCameraViewRotation == Surface.ROTATION_90) {
                                    Log.d("lanscapeLeft1", "ROTATION_90");
                                    previewStack.setRotation(0);

                                } else {
                                    previewStack.setRotation(180);
                                    Log.d("lanscapeLeft1", "ROTATION_90");
                                }
                            }
                            break;

                        case Surface.ROTATION_270:
                            if (orientation != lanscapeRight) {
                                orientation = lanscapeRight;

                                if (startCameraViewRotation == Surface.ROTATION_270) {
                                    previewStack.setRotation(0);
                                    Log.d("lanscapeLeft1", "ROTATION_270");
                                } else {
                                    previewStack.setRotation(180);
                                    Log.d("lanscapeLeft1", "ROTATION_270");
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    numbersView.setText(String.valueOf(roundedDecimalString));

                }
            }
        }

    }

    /**
     * Adds the stored offset to the raw angle, reading preferences on every sensor event. Example:
     * offset -0.05 and input 0.2053 give 0.1553 rad.
     */
    public float calibratedAngleFromAngle(float radians) {
        float calibrated = loadCalibrationOffsetKey() + radians;
        currentRawReading = radians;

        return calibrated;
    }

    /**
     * Only visibility changes here; the button background is set by initiatePitchToggle's click
     * handler.
     */
    public void hidePitchView(boolean hide) {
        if (hide == true) {
            AnalyticsTrackers.trackEvent("Track-Event", "Toggle Pitch Off", null);

            cameraOverlay.setVisibility(View.GONE);
        } else {
            cameraOverlay.setVisibility(View.VISIBLE);

            AnalyticsTrackers.trackEvent("Track-Event", "Toggle Pitch On", null);
        }
    }

    /**
     * false, the default, shows rise per 12; true shows degrees.
     */
    public boolean loadYesMetricOrNoStandardBoolKey() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("yesMetricNoStandard", false);
    }

    /**
     * At 0.05 a step change is about 64 percent absorbed after 20 samples, since 0.95^20 is about
     * 0.36.
     */
    static float kFilteringFactor = 0.05f;


    /**
     * Creates the thread on first use only; every save is posted to its single looper, so saves
     * run one at a time in the order they were posted.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("CameraBackground");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }

        return mBackgroundHandler;
    }

    /**
     * Asks the media scanner to index one file by broadcasting its file URI.
     */
    private void galleryAddPic(String filePathToSave) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(filePathToSave);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
        Log.d(TAG, "SCAN: " + filePathToSave);
    }

    public CameraController getController() {
        return ctlr;
    }

    /**
     * Keeps the camera selected by a previous controller: getCurrentCamera's id carries over to
     * the new one, while -1 means none was set. The engine is built for CAMERA2 and asked for a
     * back-facing camera without requiring an exact match.
     */
    public void setController(CameraController ctlr) {
        int cameraId = -1;
        if (this.ctlr != null) {
            cameraId = this.ctlr.getCurrentCamera();
        }

        this.ctlr = ctlr;
        this.ctlr.setQuality(1);
        if (cameraId > -1) {
            this.ctlr.setCurrentCamera(cameraId);
        }

        CameraSelectionCriteria front = new CameraSelectionCriteria.Builder().facing(Facing.BACK)
                .facingExactMatch(false).build();

        this.ctlr.setEngine(CameraEngine.buildInstance(this, CameraEngine.ID.CAMERA2), front);
        this.ctlr.getEngine().setDebug(true);

        // Flash starts OFF, matching ledOn's initial false and the torch icon set in
        // initiateAllVariables.
        List<FlashMode> list = new ArrayList<FlashMode>();
        list.add(FlashMode.OFF);
        this.ctlr.getEngine().setPreferredFlashModes(list);

    }

    /**
     * Ready events are sent to every subscriber, so only the event for this activity's controller
     * prepares the preview views.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraController.ControllerReadyEvent event) {
        if (event.isEventForController(ctlr)) {
            prepController();
        }
    }

    /**
     * Built during construction on the main thread, so its Handler uses the main looper; returning
     * false lets the Handler's own handleMessage run after the log line.
     */
    ResultReceiver onError = new ResultReceiver(new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Log.d(TAG, "Result error: " + message);
            return (false);
        }
    }));

    private void prepController() {

        // One CameraView already comes from the layout and leads the list, so only
        // cameraCount − 1 views are added here. With a single camera, the list holds just that one.
        LinkedList<CameraView> cvList = new LinkedList<CameraView>();
        cvList.add((CameraView) previewStack.getChildAt(0));
        int cameraCount = ctlr.getNumberOfCameras();
        // we already have one in the XML
        for (int i = 1; i < cameraCount; i++) {
            // Extra views are built with the activity context and appended to previewStack, so
            // their order matches the child order.
            CameraView cv = new CameraView(mContext);

            cv.setVisibility(View.VISIBLE);
            previewStack.addView(cv);
            cvList.add(cv);
        }

        ctlr.setCameraViews(cvList);


    }

    /**
     * Only logs: success and failure of opening the camera change no state here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraEngine.OpenedEvent event) {
        Log.d(TAG, "Event Changed");
        if (event.exception == null) {
            Log.d(TAG, "Event Changed No Exception");

        } else {
            event.exception.printStackTrace();
        }
    }

    /**
     * Uri.fromFile never returns null for a non-null file, so the transaction always targets
     * mFile.
     */
    private void takePicture() {


        Uri toUri = Uri.fromFile(mFile);
        PictureTransaction.Builder b = new PictureTransaction.Builder();
        if (toUri != null) {
            b.toUri(this, toUri, false, false);
        }
        try {
            // Any exception, including a null ctlr before camera permission is granted, is caught
            // here.
            ctlr.takePicture(b.build());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Error: Problem Connecting to Camera", Toast.LENGTH_SHORT).show();
            // No picture comes, so the snap button and the pitch readout come back now.
            progressBar.setVisibility(View.GONE);
            snapButton.setVisibility(View.VISIBLE);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * On success the JPEG bytes go to the background thread and the UI stays in its busy state
     * until ImageSaver finishes; on failure the snap button and sensor listener come back at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraEngine.PictureTakenEvent event) {

        if (event.exception == null) {


            byte[] data = event.getImageContext().getJpeg();


            getBackgroundHandler().post(new ImageSaver(data, mFile));


        } else {
            event.exception.printStackTrace();
            progressBar.setVisibility(View.GONE);
            snapButton.setVisibility(View.VISIBLE);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * The result has the size of s: s is drawn first and c over it at the origin with no scaling,
     * so a smaller c covers only the top-left of the photo. Clearing viewToOverlay afterwards
     * stops the same snapshot from being merged into a later photo.
     */
    public Bitmap combineImages(Bitmap c, Bitmap s) {
        AnalyticsTrackers.trackEvent("Track-Event", "Combine Overlay", null);

        Bitmap cs = null;


        cs = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(s, 0f, 0f, null);
        comboImage.drawBitmap(c, 0f, 0f, null);
        viewToOverlay = null;
        return cs;
    }

    /**
     * quitSafely lets saves already queued on the background looper finish before it stops, while
     * quit on older releases drops them. The handler is nulled so a later getBackgroundHandler
     * would start a new thread.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        mOrientationEventListener.disable();
        if (ctlr != null) {
            ctlr.destroy();
        }

        if (mBackgroundHandler != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
        if (adMobView != null) {
            adMobView.destroy();
        }
        super.onDestroy();


    }

    /**
     * Decodes one captured JPEG, turns or scales it to match the preview, merges the overlay
     * snapshot, writes it to storage and then restores the capture UI. saved stays false unless
     * the file is fully written and closed.
     */
    private class ImageSaver implements Runnable {

        private byte[] mData;
        private boolean saved;

        public ImageSaver(byte[] data, File mFile) {
            mData = data;
            // The file passed in is written back to the activity's mFile field; the constructor
            // keeps only the bytes itself.
            CameraActivity.this.mFile = mFile;


        }

        @Override
        public void run() {

            // if you are planning to format/manipulate the image in any manner and then save it again,
            // you would be better off doing that (a well as the saving) in an AsyncTask


            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and half height, a quarter of the pixels: a 4000 x 3000 JPEG
            // becomes 2000 x 1500.
            options.inSampleSize = 2;


            try {
                // decodeByteArray returns null for data it cannot decode, and the next size read
                // then throws into the outer catch, leaving saved false.
                Bitmap bmp = BitmapFactory.decodeByteArray(mData, 0, mData.length, options);
                int orientation = ExifController.getOrientation(mData);

                Bitmap rotatedBitmap = null;


                Matrix matrix = null;
                // Only an orientation value of 180 takes the rotate-and-scale path; every other
                // value is scaled to the overlay's size without rotation.
                if (orientation == 180) {

                    matrix = new Matrix();
                    matrix.postRotate(180);

                }
                if (matrix != null) {

                    int newWidth = bmp.getWidth();
                    int newHeight = bmp.getHeight();
                    int oldImageWidth = CameraActivity.this.previewStack.getChildAt(0).getWidth();
                    int oldImageHeight = CameraActivity.this.previewStack.getChildAt(0).getHeight();
                    // The scale factors are the first preview child's size divided by the bitmap
                    // size. For example, a 2000 px wide bitmap over a 1000 px child gives 0.5.
                    float scaleWidth = (float) oldImageWidth / (float) newWidth;
                    float scaleHeight = (float) oldImageHeight / (float) newHeight;


                    matrix.postScale(scaleWidth, scaleHeight);
                    // The result's size follows the matrix: a 2000 x 1500 bitmap scaled by 0.5 on
                    // both axes comes out 1000 x 750, turned 180 degrees.
                    rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);


                } else {

                    int scaledWidth = CameraActivity.this.previewStack.getWidth();
                    int scaledHeight = CameraActivity.this.previewStack.getHeight();
                    // The overlay's size replaces the preview stack's, so the photo and the
                    // overlay snapshot line up pixel for pixel in combineImages. Example: 2000 x
                    // 1500 scaled to a 1920 x 1080 overlay, which stretches it to that ratio. A
                    // zero width or height makes createScaledBitmap throw, which the outer catch
                    // logs.
                    scaledWidth = CameraActivity.this.cameraOverlay.getWidth();
                    scaledHeight = CameraActivity.this.cameraOverlay.getHeight();

                    int vWidth = CameraActivity.this.previewStack.getChildAt(0).getWidth();
                    int vHeight = CameraActivity.this.previewStack.getChildAt(0).getHeight();

                    int pWidth = CameraActivity.this.previewStack.getMeasuredWidth();
                    int pHeight = CameraActivity.this.previewStack.getMeasuredHeight();

                    int oWidth = CameraActivity.this.cameraOverlay.getMeasuredWidth();
                    int oHeight = CameraActivity.this.cameraOverlay.getMeasuredHeight();

                    int vWidth2 = CameraActivity.this.previewStack.getChildAt(0).getMeasuredWidth();
                    int vHeight2 = CameraActivity.this.previewStack.getChildAt(0).getMeasuredHeight();


                    rotatedBitmap = Bitmap.createScaledBitmap(bmp, scaledWidth, scaledHeight, true);
                }
                // Asks for garbage collection after the full-size decode; the runtime may ignore
                // the request.
                Runtime rt = Runtime.getRuntime();
                rt.gc();

                Log.d(TAG, "Final Bitmap Width: " + CameraActivity.this.cameraOverlay.getWidth());
                Log.d(TAG, "Final Bitmap Height: " + CameraActivity.this.cameraOverlay.getHeight());
                Log.d(TAG, "VISIBILITY: " + CameraActivity.this.cameraOverlay.getVisibility());
                // A visible overlay is always merged into the photo. With the overlay hidden, the
                // merge happens only when the location label holds text and a snapshot was taken.
                if (CameraActivity.this.cameraOverlay.getVisibility() == View.VISIBLE) {
                    rotatedBitmap = combineImages(CameraActivity.this.viewToOverlay, rotatedBitmap);
                    Log.d("CAMERA_ACTIVITY", "OVERYLAY == ON");
                }
                if (CameraActivity.this.cameraOverlay.getVisibility() == View.GONE) {
                    if (!CameraActivity.this.locationTextLabel.getText().equals("") && CameraActivity.this.viewToOverlay != null) {
                        rotatedBitmap = combineImages(CameraActivity.this.viewToOverlay, rotatedBitmap);
                    }
                    Log.d("CAMERA_ACTIVITY", "OVERYLAY == OFF");
                }

                FileOutputStream outstr = null;
                // The storage helper gets the context before it is asked whether external storage
                // can be used; when it cannot, nothing is written and the toast reports an error.
                CameraPhoneStorageSystem.setmContext(mContext);


                if (CameraPhoneStorageSystem.canSaveOnExternalStorage()) {
                    try {
                        CameraActivity.this.filePathToSave = CameraPhoneStorageSystem.returnImageNewNameForExternalMemory();

                        outstr = new FileOutputStream(CameraActivity.this.filePathToSave);
                        Log.d(TAG, "Picture Saved: " + CameraActivity.this.filePathToSave);

                        // Quality 100 re-encodes with the least JPEG compression.
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
                        outstr.flush();
                        outstr.close();
                        // Nulling the stream after closing it keeps the finally block from closing
                        // it a second time.
                        outstr = null;
                        saved = true;
                        Log.d(TAG, "Picture Saved: " + CameraActivity.this.filePathToSave);
                        AnalyticsTrackers.trackEvent("Track-Event", "Picture Saved on External", null);

                        try {

                            // Makes the new file known to the media store; any failure here is
                            // logged only and does not undo saved.
                            MediaScannerConnection.scanFile(CameraActivity.this, new String[]{CameraActivity.this.filePathToSave}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.i("ExternalStorage", "Scanned " + path + ":");
                                            Log.i("ExternalStorage", "-> uri=" + uri);

                                        }
                                    });
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    } catch (IOException e) {
                        // An IOException while opening or writing leaves saved false, so the final
                        // toast reports an error as well.
                        Toast.makeText(CameraActivity.this.mContext, "Error: Problem Saving Image.. Please check device memory", Toast.LENGTH_SHORT).show();
                        Log.e("saving", "problem saving images", e);
                    } finally {
                        if (outstr != null) {
                            try {
                                outstr.close();
                            } catch (IOException e) {
                                Log.e("saving", "problem closing image", e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure, such as a failed decode or scale, is only logged; the finally
                // block still restores the UI.
                Log.d(TAG, "ERROR: " + e.getMessage());
            } finally {

                // The finally block always runs on the UI thread, even when decoding or saving
                // failed. It restores the snap button and, while the screen is resumed, the sensor
                // listener, and says whether the photo was saved.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // anyPicturesTaken is set after every attempt, including failed ones.
                        anyPicturesTaken = true;
                        progressBar.setVisibility(View.GONE);
                        snapButton.setVisibility(View.VISIBLE);
                        Toast.makeText(CameraActivity.this.mContext, saved ? getString(R.string.SAVED) : "Error", Toast.LENGTH_SHORT).show();
                        // The check stops a save that finishes after onPause from registering the
                        // listener again while the screen is in the background.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            sensorManager.registerListener(CameraActivity.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                        }
                    }
                });

                Runtime rt = Runtime.getRuntime();
                rt.gc();
            }
        }

    }

    //Start of the Ask for Permission Block
    protected void makeRequest() {
        // The answer comes back to onRequestPermissionsResult under REQUEST_WRITE_STORAGE, which
        // only logs it.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE);
    }


    /**
     * Location grants start the lookup that initiateLocationButton put off; a denial hides the
     * spinner, shows the button again and shows a message. The storage outcome is only logged, and
     * the camera request code matches no case here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_CODE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    my_location = new MyLocation();
                    my_location.init(mContext, locationResult);

                } else {
                    //GPS & NETWORK LOCATION
                    location_spinner.setVisibility(View.GONE);
                    locationToggleButton.setVisibility(View.VISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.gps_network_not_enabled)
                            .setTitle("");
                    builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                return;
            }

            case REQUEST_WRITE_STORAGE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Permission has been granted by user");

                } else {
                    Log.i(TAG, "Permission has been denied by user");

                }
        }
    }

    /**
     * Has the public void (View) form that an android:onClick attribute calls. The shown text goes
     * back as a String under capturedPitch with result code 10, for example "2.5", or "2,5" in a
     * comma locale.
     */
    public void acceptPitchFromPopoutPitchGauge(View v) {
        AnalyticsTrackers.trackEvent("Track-Event", "Pitch Gauge Widget-Camera ACCEPT", null);
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("capturedPitch", numbersView.getText().toString());
        returnIntent.putExtras(bundle);
        setResult(10, returnIntent);
        finish();

    }

    /**
     * MyLocation calls this with a fix or null. A fix is saved to preferences as strings, then
     * reverse geocoded into a pick list of the address plus a manual-entry item; the chosen text
     * ends up in locationTextLabel.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @SuppressLint("NewApi")
        @Override
        public void gotLocation(Location location) {

            if (location != null) {
                {
                    // commit writes the coordinates synchronously before the geocoder is called.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);

                    SharedPreferences.Editor editor = settings.edit();

                    editor.putString("latitude", String.valueOf(location.getLatitude()));
                    editor.putString("longitude", String.valueOf(location.getLongitude()));
                    editor.putString("accuracy", String.valueOf(location.getAccuracy()));
                    editor.putString("altitude", String.valueOf(location.getAltitude()));
                    editor.putString("bearing", String.valueOf(location.getBearing()));
                    editor.putString("provider", location.getProvider());

                    // Commit the edits!
                    editor.commit();
                }
                // Starts empty so the IOException handler can tell that no address list was built.
                CharSequence finalItems[] = new CharSequence[0];


                Geocoder myLocation = new Geocoder(mContext, Locale.getDefault());
                try {

                    if (location != null) {
                        // maxResults is 1, so at most one address comes back and the pick list has
                        // two entries: the address at 0 and the manual option at 1.
                        final List<Address> addresses = myLocation.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            // One slot more than the addresses, for the manual option added on the
                            // last pass.
                            finalItems = new CharSequence[addresses.size() + 1];

                            for (int i = 0; i < addresses.size(); i++) {
                                Address returnedAddress = addresses.get(i);
                                StringBuilder strReturnedAddress = new StringBuilder();
                                // getMaxAddressLineIndex is -1 when the address has no lines, so
                                // the loop does not run and the string stays empty; each line
                                // present is followed by a space.
                                for (int ii = 0; ii <= returnedAddress.getMaxAddressLineIndex(); ii++) {

                                    if (returnedAddress.getAddressLine(ii) != null) {
                                        strReturnedAddress.append(returnedAddress.getAddressLine(ii)).append(" ");
                                    }
                                }
                                finalItems[i] = strReturnedAddress;
                                // When the address lines are empty, a fallback string is built
                                // from the street, locality, region and postal code.
                                if (strReturnedAddress.length() == 0) {

                                    // The fallback joins the parts: with no address line, a
                                    // locality and an admin area it becomes " locality, area" with
                                    // a leading space, and the postal code is appended only when
                                    // an address line exists.
                                    String finalAddressString1 = "";
                                    String finalAddressString2 = "";
                                    String locationADD = returnedAddress.getAddressLine(0);
                                    String cityADD = returnedAddress.getLocality();
                                    String stateADD = returnedAddress.getAdminArea();
                                    String zipAdd = returnedAddress.getPostalCode();

                                    if (locationADD != null) {
                                        finalAddressString1 = locationADD;
                                        finalAddressString2 = locationADD;
                                    }
                                    if (cityADD != null) {
                                        finalAddressString2 += " " + cityADD;
                                        if (stateADD != null) {
                                            finalAddressString2 += ", " + stateADD;
                                        }

                                    } else if (stateADD != null) {
                                        finalAddressString2 += " " + stateADD;
                                    }
                                    if (locationADD != null) {
                                        finalAddressString2 += " " + zipAdd;
                                    }

                                    if (finalAddressString1 != null) {

                                        Log.d(TAG, "finalAddressString1: " + finalAddressString1);
                                    } else if (finalAddressString2 != null) {

                                        Log.d(TAG, "finalAddressString2: " + finalAddressString2);

                                    }
                                    finalItems[i] = finalAddressString2;
                                }
                                // On the last pass the manual-entry item fills the extra slot.
                                if (i == addresses.size() - 1) {
                                    String option1 = getString(R.string.Manual);
                                    finalItems[addresses.size()] = option1;

                                }
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.Current_Location));
                            final CharSequence finalItems1[] = finalItems;

                            // Item 0 is preselected. Choosing the manual item opens an edit dialog
                            // prefilled with the first address; choosing any other item puts the
                            // first address straight into the label.
                            builder.setSingleChoiceItems(finalItems1, 0, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {

                                    // The last entry lets the user type the address manually
                                    if (item == addresses.size()) {
                                        dialog.dismiss();

                                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                        builder.setTitle(R.string.Enter_Address_Or_Comment);

                                        // Set up the input
                                        final EditText input = new EditText(mContext);
                                        builder.setView(input);

                                        input.setText(finalItems1[0], TextView.BufferType.NORMAL);


                                        // Set up the buttons
                                        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {


                                                // The label is aligned to the view's start edge for
                                                // typed text.
                                                locationTextLabel.setText(input.getText().toString());
                                                locationTextLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                                                location_spinner.setVisibility(View.GONE);
                                                locationToggleButton.setVisibility(View.VISIBLE);
                                            }
                                        });

                                        // Set up the buttons
                                        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                location_spinner.setVisibility(View.GONE);
                                                locationToggleButton.setVisibility(View.VISIBLE);

                                            }
                                        });


                                        builder.show();


                                    } else {
                                        locationTextLabel.setText(finalItems1[0]);
                                        locationTextLabel.setVisibility(View.VISIBLE);
                                        location_spinner.setVisibility(View.GONE);
                                        locationToggleButton.setVisibility(View.VISIBLE);
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // The spinner is hidden and the button restored as soon as the list
                            // dialog is built, before the user picks anything.
                            location_spinner.setVisibility(View.GONE);
                            locationToggleButton.setVisibility(View.VISIBLE);
                            AlertDialog alert = builder.create();

                            alert.show();
                        } else {
                            // An empty or null geocoder result puts a fixed message in the label
                            // instead of a dialog.
                            locationTextLabel.setText("No Address returned!");
                            location_spinner.setVisibility(View.GONE);
                            locationToggleButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        locationTextLabel.setText("No Address returned!");
                        location_spinner.setVisibility(View.GONE);
                        locationToggleButton.setVisibility(View.VISIBLE);
                    }
                } catch (IOException e1) {
                    // Geocoder throws IOException when its lookup fails, for example with no
                    // network; the user is then asked to type an address.
                    e1.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setTitle(getString(R.string.Enter_Current_Address));

                    // Set up the input
                    final EditText input = new EditText(mContext);
                    builder.setView(input);


                    // finalItems is replaced only after getFromLocation returns, so when that call
                    // throws the array is still empty and the input starts blank.
                    if (finalItems.length > 0) {
                        String addressToSet = finalItems[0].toString();
                        input.setText(addressToSet);
                    }

                    // Set up the buttons
                    builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            locationTextLabel.setText(input.getText().toString());
                            locationTextLabel.setVisibility(View.VISIBLE);
                            location_spinner.setVisibility(View.GONE);
                            locationToggleButton.setVisibility(View.VISIBLE);
                            dialog.dismiss();

                        }
                    });

                    // Set up the buttons
                    builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            location_spinner.setVisibility(View.GONE);
                            locationToggleButton.setVisibility(View.VISIBLE);
                            dialog.dismiss();

                        }
                    });

                    location_spinner.setVisibility(View.GONE);
                    locationToggleButton.setVisibility(View.VISIBLE);
                    builder.show();
                }

            } else {
                // A null location only restores the button; the label is left as it was.
                location_spinner.setVisibility(View.GONE);
                locationToggleButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Converts the specified dp value into pixel value based on screen's current density.
     *
     * @param dp value that need to be converted.
     * @return converted value that represents pixel.
     */
    int dpToPixel(int dp)
    {
        // At density 3, -3 dp gives -9 + 0.5 = -8.5, which the int cast truncates toward zero to
        // -8.
        float scale = mContext.getResources().getDisplayMetrics().density;

        // Density is read on each call, so the result follows the current display metrics.
        int pixels = (int) (dp * scale + 0.5f);

        return pixels;
    }

    /**
     * Hides the title and status bars; it must run before setContentView, since window features
     * cannot be requested after content is added.
     */
    public void showFullScren() {

        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);


        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


    }

    /**
     * Slides the ad container in from below or out downwards over five seconds. The visibility
     * checks make a call that asks for the current state do nothing once the previous animation
     * has ended.
     */
    public void showAdView(boolean enable) {


        if (enable) {

            if (adFrameLayout.getVisibility() == View.GONE) {


                // The container starts one height below its place and becomes visible at alpha 0
                // only when the animation starts, then moves to translation 0 and alpha 1.
                adFrameLayout.setTranslationY(adFrameLayout.getHeight());
                adFrameLayout.animate().setDuration(5000).translationY(0).alpha(1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                        adFrameLayout.setAlpha(0);
                        adFrameLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {


            if (adFrameLayout.getVisibility() == View.VISIBLE) {


                // Each call sets a new listener on the view's animator, replacing the one set to
                // show the container, so only this one sets it to GONE at the end.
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

}
