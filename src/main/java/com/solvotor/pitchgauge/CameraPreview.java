/*
 * Shows a live back-camera preview with a slope reading on top, captures one preview frame with
 * the overlay drawn over it, saves it as a JPEG in external storage, and can fill a location label
 * from a reverse-geocoded fix. onCreate wires the views and listeners. onResume opens the back
 * camera and registers the accelerometer. surfaceChanged picks a preview size and starts the
 * preview. Each accelerometer event is low-pass filtered, turned into an angle, offset by the
 * stored calibration and written to numbersView. Releasing the snap button freezes the sensor,
 * grabs the overlay's drawing cache and asks for one preview frame, which StillPictureCallback
 * hands to SaveStillPictureTask; its onPostExecute restores the snap button and the sensor.
 * camera, inPreview, cameraConfigured, previewSize, mPreviewImageFormat, filePathToSave,
 * viewToOverlay and orientation are shared by these paths.
 */
package com.solvotor.pitchgauge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

@SuppressWarnings( "deprecation" )
public class CameraPreview extends Activity implements SensorEventListener, Animation.AnimationListener {
    /**
     * Values stored in orientation. onSensorChanged switches between them, and SavePhotoTask and
     * SaveStillPictureTask rotate the picture 180 degrees when the value is lanscapeRight.
     */
    static final int lanscapeRight = 1;
    static final int lanscapeLeft = 2;
    /**
     * Low-pass weight for each new accelerometer sample: the new value is 5% sample plus 95% old
     * value. For example, from 0 with a steady 9.8 sample, the filtered value is 0.49 after one
     * event.
     */
    static float kFilteringFactor = 0.05f;
    /**
     * Replaced by a new task on every preview frame delivered to StillPictureCallback.
     */
    static SaveStillPictureTask mPictureTask;
    private static final String TAG = "CameraPreview";
    /**
     * Request code used for the storage permission asked for in initiateSnapButton;
     * onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Request code for the fine-location request in initiateLocationButton. On grant,
     * onRequestPermissionsResult starts the location lookup.
     */
    private static final int LOCATION_CODE_PERMISSION = 2;
    Camera.Parameters params;
    int orinte = 90;
    /**
     * Filtered angle in radians before the calibration offset is added. It is set in
     * onSensorChanged and again in calibratedAngleFromAngle.
     */
    public float currentRawReading;
    public SensorManager sensorManager = null;
    /**
     * Callback handed to MyLocation.init. For a non-null fix it stores the coordinates, accuracy,
     * altitude, bearing and provider as strings in the default preferences. It then
     * reverse-geocodes the fix and offers the result in a single-choice dialog whose last entry is
     * manual entry. Every path ends with the spinner hidden and the location button shown again.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location location) {
            if (location != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("latitude", String.valueOf(location.getLatitude()));
                editor.putString("longitude", String.valueOf(location.getLongitude()));
                editor.putString("accuracy", String.valueOf(location.getAccuracy()));
                editor.putString("altitude", String.valueOf(location.getAltitude()));
                editor.putString("bearing", String.valueOf(location.getBearing()));
                editor.putString("provider", location.getProvider());
                // commit writes synchronously, so the values are on disk before the geocoder call
                // below.
                editor.commit();
                CharSequence[] itemsAddresses = {};
                Geocoder geoCoder = null;
                geoCoder = new Geocoder(mContext, Locale.getDefault());
                try {
                    if (location != null) {
                        // maxResults is 1, so the list holds at most one address. The array is one
                        // longer than the list, so the extra slot can hold the manual-entry item.
                        final List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            itemsAddresses = new CharSequence[addresses.size() + 1];
                            for (int index = 0; index < addresses.size(); index++) {
                                StringBuilder currentAddress = new StringBuilder();
                                Address address = addresses.get(index);
                                // getMaxAddressLineIndex returns -1 when an address has no lines.
                                // Adding 1 then gives 0, and the loop below adds nothing.
                                int maxAddressLineIndex = address.getMaxAddressLineIndex() + 1;
                                String formated_address = "";
                                for (int x = 0; x < maxAddressLineIndex; x++) {
                                    if (address.getAddressLine(x) != null) {
                                        currentAddress.append(address.getAddressLine(x));
                                        currentAddress.append(" ");
                                    }
                                }
                                itemsAddresses[index] = currentAddress;
                                if (currentAddress.length() == 0) {
                                    String address_line_One = address.getAddressLine(0);
                                    String addressLine_three = address.getLocality();
                                    String addressLine_four = address.getAdminArea();
                                    String addressLine_five = address.getPostalCode();
                                    String showAddress = "";
                                    if (address_line_One != null) {
                                        showAddress += address_line_One;
                                        formated_address += address_line_One;
                                    }
                                    if (addressLine_three != null) {
                                        formated_address += " " + addressLine_three;
                                        if (addressLine_four != null) {
                                            formated_address += ", " + addressLine_four;
                                        }
                                    } else {
                                        if (addressLine_four != null) {
                                            formated_address += " " + addressLine_four;
                                        }
                                    }
                                    if (address_line_One != null) {
                                        formated_address += " " + addressLine_five;
                                    }
                                    if (!showAddress.isEmpty()) {
                                        itemsAddresses[index] = showAddress;
                                    } else if (formated_address != null) {
                                        itemsAddresses[index] = formated_address;
                                    }
                                }
                                // After the last address, the manual-entry label goes into the
                                // slot at index addresses.size().
                                if (index == (addresses.size() - 1)) {
                                    itemsAddresses[addresses.size()] = getString(R.string.Manual);
                                }
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(CameraPreview.this);
                            builder.setTitle(getString(R.string.Current_Location));
                            final CharSequence[] finalItems = itemsAddresses;
                            // Item 0 starts checked. Choosing any item runs the listener below
                            // right away, without a confirm button.
                            builder.setSingleChoiceItems(itemsAddresses, 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which equals addresses.size() only for the manual-entry row.
                                    // That row opens a text dialog prefilled with the first
                                    // geocoded entry.
                                    if (which == addresses.size()) {
                                        dialog.dismiss();
                                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                        alert.setTitle(R.string.Enter_Address_Or_Comment);
                                        final EditText input = new EditText(mContext);
                                        alert.setView(input);
                                        input.setText(finalItems[0], TextView.BufferType.NORMAL);
                                        alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                locationTextLabel.setText(input.getText().toString());
                                                locationTextLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                                                location_spinner.setVisibility(View.GONE);
                                                locationToggleButton.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        alert.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                location_spinner.setVisibility(View.GONE);
                                                locationToggleButton.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        alert.show();
                                    } else {
                                        // The list has at most one address, so any choice other
                                        // than manual entry is index 0. That makes finalItems[0]
                                        // the chosen row.
                                        locationTextLabel.setText(finalItems[0]);
                                        locationTextLabel.setVisibility(View.VISIBLE);
                                        location_spinner.setVisibility(View.GONE);
                                        locationToggleButton.setVisibility(View.VISIBLE);
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // The spinner is hidden and the button shown before the dialog opens,
                            // so the button is usable again even if the dialog is dismissed
                            // without a choice.
                            location_spinner.setVisibility(View.GONE);
                            locationToggleButton.setVisibility(View.VISIBLE);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // The geocoder returned null or an empty list.
                            locationTextLabel.setText("No Address returned!");
                            location_spinner.setVisibility(View.GONE);
                            locationToggleButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        locationTextLabel.setText("No Address returned!");
                        location_spinner.setVisibility(View.GONE);
                        locationToggleButton.setVisibility(View.VISIBLE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setTitle(getString(R.string.Enter_Current_Address));
                    final EditText input = new EditText(mContext);
                    alert.setView(input);
                    if (itemsAddresses.length > 0) {
                        input.setText(itemsAddresses[0].toString());
                    }
                    alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            locationTextLabel.setText(input.getText().toString());
                            locationTextLabel.setVisibility(View.VISIBLE);
                            location_spinner.setVisibility(View.GONE);
                            locationToggleButton.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    });
                    alert.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            location_spinner.setVisibility(View.GONE);
                            locationToggleButton.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    });
                    location_spinner.setVisibility(View.GONE);
                    locationToggleButton.setVisibility(View.VISIBLE);
                    alert.show();
                }
            } else {
                // A null fix only restores the button.
                location_spinner.setVisibility(View.GONE);
                locationToggleButton.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Drawing-cache bitmap of cameraOverlay, taken when the snap button is released while the
     * overlay is visible. SaveStillPictureTask draws it over the photo through combineImages,
     * which sets it back to null.
     */
    Bitmap viewToOverlay = null;
    /**
     * Menu size measured once in the first global-layout pass. The close animation reuses the
     * width to compute the closed margin.
     */
    int slidingCameraMenu_width = 0;
    int slidingCameraMenu_height = 0;
    RelativeLayout adFrameLayout;
    AdView adMobView;
    String filePathToSave;
    Spinner myAddressList;
    TextView numbersView;
    TextView locationTextLabel;
    LinearLayout previewImageView;
    ImageView previewImage;
    SlidingCameraMenu slidingCameraMenu;
    RelativeLayout overlayview;
    CameraOverlay cameraOverlay;
    ImageView flashView;
    ImageButton goToPhotoAlbumButton;
    ImageButton snapButton;
    ImageButton lightToggleOn;
    ImageButton popout_camera_widget_accept_button;
    ImageButton pitchViewToggle;
    OrientationEventListener mOrientationEventListener;
    /**
     * Latest raw orientation from OrientationEventListener, in degrees 0 to 359, or -1 when the
     * device lies flat. onSensorChanged maps it to a landscape side.
     */
    int mDeviceOrientation;
    EditText savedimagetextview;
    MyLocation my_location;
    ImageButton locationToggleButton;
    ProgressBar location_spinner;
    ProgressBar progressBar;
    ImageButton toggle_slideout_menu;
    /**
     * onStart, onResume, onPause and onStop set this to -1. That matches neither landscape
     * constant, so the next sensor event applies the display orientation again.
     */
    int orientation = lanscapeLeft;
    boolean isCameraMenuShowing;
    /**
     * Set in onResume only for display rotations 90 and 270. Any other rotation keeps the earlier
     * value.
     */
    int startCameraViewRotation;
    /**
     * Tick counter for startTimer. Autofocus fires when it reaches 0.
     */
    int timerStart;
    CountDownTimer timer;
    int flashButtonOffset;
    boolean anyPicturesTaken;
    private Context mContext;
    private IntentFilter mIntentFilter;
    private SurfaceView preview = null;
    private SurfaceHolder previewHolder = null;
    /**
     * Opened in onResume. It is released and set to null in onPause, surfaceDestroyed, closeCamera
     * and onBackPressed, so every use must expect null.
     */
    private Camera camera = null;
    /**
     * True from startPreview until the camera is released. It keeps startPreview from starting
     * twice.
     */
    private boolean inPreview = false;
    /**
     * Set by initPreview once a preview size is applied. Cleared whenever the surface changes or
     * the camera is released, so the size is chosen again.
     */
    private boolean cameraConfigured = false;
    /**
     * Preview format read in initPreview. SaveStillPictureTask uses it to pick how the captured
     * frame is written.
     */
    int mPreviewImageFormat;
    /**
     * previewSize gives the frame size when the YUV frame is converted. pictureSize is only
     * required to be non-null in initPreview and is used for scaling in SavePhotoTask.
     */
    Camera.Size previewSize;
    Camera.Size pictureSize;
    /**
     * Low-pass filtered accelerometer x and y. They carry over between events, so readings settle
     * over many samples.
     */
    float accelerationX;
    float accelerationY;
    boolean ledOn = false;
    boolean hasFlash = false;
    boolean canRotate = true;
    /**
     * One-shot flag set by onCreate so the restoring click on the menu toggle runs with 0 ms
     * animations. The click handler clears it.
     */
    boolean blockAnimation = false;
    /**
     * Surface events drive the camera setup. surfaceChanged clears cameraConfigured so every size
     * change picks a new preview size. initPreview may already start the preview, in which case
     * the following startPreview does nothing because inPreview is set.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            cameraConfigured = false;
            initPreview(width, height);
            startPreview();
        }

        // Releases the camera when the surface goes away and resets both flags. onResume opens it
        // again.
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.lock();
                camera.release();
                camera = null;
                inPreview = false;
                cameraConfigured = false;
            }
        }
    };
    /**
     * Autofocus is started from an overlay touch or from the snap timer; the result is only
     * logged.
     */
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            Log.d(TAG, "AUTO FOCUS");
        }
    };
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(TAG, "onPictureTaken - raw");
        }
    };

    /**
     * Enables the raw orientation listener only when the device can report orientation. Otherwise
     * mDeviceOrientation stays 0, which lies in neither range tested in onSensorChanged. While
     * canRotate holds, the screen may take either landscape side.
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
     * Must run after setContentView, which creates the views, and after mContext is set, which the
     * flash check uses. Adding surfaceCallback to the holder is what later calls initPreview and
     * startPreview.
     */
    public void initiateAllVariables() {
        preview = (SurfaceView) findViewById(R.id.preview);
        previewHolder = preview.getHolder();
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewHolder.addCallback(surfaceCallback);
        snapButton = (ImageButton) findViewById(R.id.cameraCaptureButton);
        slidingCameraMenu = (SlidingCameraMenu) findViewById(R.id.camera_sliding_preview_list);
        cameraOverlay = (CameraOverlay) findViewById(R.id.camera_overlay);
        overlayview = (RelativeLayout) findViewById(R.id.overlayview);
        pitchViewToggle = (ImageButton) findViewById(R.id.pitch_view_toggle);
        goToPhotoAlbumButton = (ImageButton) findViewById(R.id.photo_album_button);
        flashView = (ImageView) findViewById(R.id.flashview);
        savedimagetextview = (EditText) findViewById(R.id.savedimagetextview);
        numbersView = (TextView) findViewById(R.id.cameralabel);
        locationToggleButton = (ImageButton) findViewById(R.id.location_toggle);
        locationToggleButton.setVisibility(View.VISIBLE);
        locationTextLabel = (TextView) findViewById(R.id.locationlabel);
        locationTextLabel.setText("");
        myAddressList = (Spinner) findViewById(R.id.addresslist);
        myAddressList.setVisibility(View.GONE);
        popout_camera_widget_accept_button = (ImageButton) findViewById(R.id.popout_camera_widget_accept_button);
        lightToggleOn = (ImageButton) findViewById(R.id.light_toggle_on);
        lightToggleOn.setBackgroundResource(R.drawable.toggle_light_on);
        // The tag records which drawable the light button shows.
        lightToggleOn.setTag(R.drawable.toggle_light_on);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        location_spinner = (ProgressBar) findViewById(R.id.progressBarLocation);
        location_spinner.setVisibility(View.GONE);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mIntentFilter.addDataScheme("file");
        try {
            // Devices without a flash lose the light toggle. Any error in the check is only shown
            // as a toast.
            hasFlash = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (!hasFlash) {
                lightToggleOn.setVisibility(View.GONE);
            }
        } catch (Throwable v) {
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(CameraPreview.this, v.getMessage(), duration);
            toast.show();
        }
        // Touching the overlay starts autofocus when the device has both a camera and autofocus,
        // but not while the progress bar shows a save in progress. A released camera throws
        // NullPointerException here, which the catch absorbs. Returning false leaves the touch
        // unconsumed.
        cameraOverlay.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                PackageManager pm = getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        try {
                            camera.autoFocus(myAutoFocusCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d(TAG, "AUTO FOCUS");
                return false;
            }
        });
    }

    /**
     * Scales dp by the display density, adds 0.5 and truncates the result. For example, 10 dp at
     * density 1.5 gives 15.5, which becomes 15. Truncation goes toward zero, so -3 dp at density
     * 2.0 gives -5.5, which becomes -5.
     */
    int dpToPixel(int dp) {
        Resources r = mContext.getResources();
        int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);
        return px;
    }

    /**
     * Sets up the slide-out menu. After the first layout it sets the closed position, and the
     * toggle's click handler animates between open and closed. The closed right margin is
     * -menuWidth + toggleWidth + 2*toggleX. For a 400 px menu and a 60 px toggle at x 10, that is
     * -400 + 60 + 20 = -320, leaving 80 px on screen.
     */
    public void initiateSlideOutDrawer() {
        toggle_slideout_menu = (ImageButton) findViewById(R.id.toggle_slideout_menu);
        try {
            ViewTreeObserver vto = toggle_slideout_menu.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the margin is set only from the first
                    // measurement.
                    toggle_slideout_menu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    slidingCameraMenu_width = slidingCameraMenu.getMeasuredWidth();
                    slidingCameraMenu_height = slidingCameraMenu.getMeasuredHeight();
                    RelativeLayout.LayoutParams relativeParamsTypefaceItems = (RelativeLayout.LayoutParams) slidingCameraMenu.getLayoutParams();
                    relativeParamsTypefaceItems.rightMargin = -slidingCameraMenu_width + (toggle_slideout_menu.getMeasuredWidth()) + (int) (toggle_slideout_menu.getX() * 2);
                    slidingCameraMenu.setLayoutParams(relativeParamsTypefaceItems);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        toggle_slideout_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animations last 300 ms, or 0 ms when onCreate set blockAnimation to restore the
                // menu without visible motion.
                final RelativeLayout.LayoutParams relativeParamsTypefaceItems = (RelativeLayout.LayoutParams) slidingCameraMenu.getLayoutParams();
                int timeInMilliseconds = 300;
                if (blockAnimation) {
                    blockAnimation = false;
                    timeInMilliseconds = 0;
                }
                // Opening saves the preference as false and slides the menu by toggleWidth +
                // 2*toggleX - menuWidth. With the sizes above, 60 + 20 - 400 = -320 px, a move to
                // the left. The arrow turns -180 degrees around its centre, and the slide starts
                // when the turn starts.
                if (isCameraMenuShowing == false) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("shouldSlideOutMenuBeClosed", false);
                    editor.apply();
                    final int VIEWWIDTH;
                    VIEWWIDTH = slidingCameraMenu.getMeasuredWidth();
                    final float SLIDETO;
                    SLIDETO = toggle_slideout_menu.getMeasuredWidth() + (toggle_slideout_menu.getX() * 2) - VIEWWIDTH;
                    AnalyticsTrackers.trackEvent("Track-Event", "CameraSlideOutMenu-Open", null);
                    isCameraMenuShowing = true;
                    final RotateAnimation anim = new RotateAnimation(0, -180, (toggle_slideout_menu.getMeasuredWidth() / 2), (toggle_slideout_menu.getMeasuredHeight() / 2));
                    anim.setDuration(timeInMilliseconds);
                    final int timeTimeinMilliseconds = timeInMilliseconds;
                    anim.setFillEnabled(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            TranslateAnimation slide = null;
                            slide = new TranslateAnimation(0.0f, SLIDETO, 0.0f, 0.0f);
                            slide.setDuration(timeTimeinMilliseconds);
                            // The translation is not kept after it ends. The listener below clears
                            // it and moves the menu with a layout margin, so the view and its
                            // touch area end up at the same place.
                            slide.setFillEnabled(false);
                            slide.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    slidingCameraMenu.clearAnimation();
                                    // Open position: the right margin is -3 converted by
                                    // dpToPixel, so the menu extends just past the right edge.
                                    relativeParamsTypefaceItems.rightMargin = dpToPixel(-3);
                                    slidingCameraMenu.setLayoutParams(relativeParamsTypefaceItems);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            slidingCameraMenu.startAnimation(slide);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toggle_slideout_menu.setBackgroundResource(R.drawable.slideout_arrow_icon_close);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    toggle_slideout_menu.startAnimation(anim);
                } else {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("shouldSlideOutMenuBeClosed", true);
                    editor.apply();
                    final int VIEWWIDTH;
                    VIEWWIDTH = slidingCameraMenu.getMeasuredWidth();
                    final float SLIDETO;
                    SLIDETO = VIEWWIDTH - (toggle_slideout_menu.getMeasuredWidth() + (toggle_slideout_menu.getX() * 2));
                    AnalyticsTrackers.trackEvent("Track-Event", "CameraSlideOutMenu-Close", null);
                    isCameraMenuShowing = false;
                    final RotateAnimation anim = new RotateAnimation(0, 180, (toggle_slideout_menu.getMeasuredWidth() / 2), (toggle_slideout_menu.getMeasuredHeight() / 2));
                    anim.setDuration(timeInMilliseconds);
                    final int timeTimeinMilliseconds = timeInMilliseconds;
                    anim.setFillEnabled(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            TranslateAnimation slide;
                            slide = new TranslateAnimation(0.0f, SLIDETO, 0.0f, 0.0f);
                            slide.setDuration(timeTimeinMilliseconds);
                            slide.setFillEnabled(false);
                            slide.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    slidingCameraMenu.clearAnimation();
                                    RelativeLayout.LayoutParams relativeParamsCameraMenu;
                                    relativeParamsCameraMenu = (RelativeLayout.LayoutParams) slidingCameraMenu.getLayoutParams();
                                    relativeParamsCameraMenu.rightMargin = -slidingCameraMenu_width + (toggle_slideout_menu.getMeasuredWidth()) + (int) (toggle_slideout_menu.getX() * 2);
                                    slidingCameraMenu.setLayoutParams(relativeParamsCameraMenu);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            slidingCameraMenu.startAnimation(slide);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toggle_slideout_menu.setBackgroundResource(R.drawable.slideout_arrow_icon);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    toggle_slideout_menu.startAnimation(anim);
                }
            }
        });
    }

    /**
     * Flips the overlay's visibility and swaps the button image to show the other action.
     */
    public void initiatePitchToggle() {
        pitchViewToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Switching between torch and off starts from the camera's current parameters, so other
     * settings are kept. Torch mode keeps the LED on continuously. The camera must be open, which
     * holds only between onResume and onPause.
     */
    public void initiateLightToggleButton() {
        lightToggleOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params = camera.getParameters();
                if (ledOn) {
                    ledOn = false;
                    lightToggleOn.setBackgroundResource(R.drawable.toggle_light_on);
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    AnalyticsTrackers.trackEvent("Track-Event", "LED Off", null);
                } else {
                    ledOn = true;
                    lightToggleOn.setBackgroundResource(R.drawable.toggle_light_off);
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    AnalyticsTrackers.trackEvent("Track-Event", "LED On", null);
                }
                camera.setParameters(params);
            }
        });
    }

    public void initiateGoToPhotoAlbumButton() {
        goToPhotoAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.trackEvent("Track-Event", "Clicked PhotoPreview", null);
                // Opens another screen through an explicit action string, not a class reference.
                startActivity(new Intent("com.solvotor.pitchgauge.PhotoPreview.ViewPagerActivity"));
            }
        });
    }

    /**
     * A long press opens a free-text dialog prefilled with the current label. Returning true stops
     * the same press from also firing the click listener, which would start a GPS lookup.
     */
    public void initiateLocationLongPressButton() {
        locationToggleButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CharSequence[] itemsAddresses = {getString(R.string.Enter_Address_Or_Comment)};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.Enter_Address_Or_Comment);
                final EditText input = new EditText(mContext);
                input.setText(locationTextLabel.getText());
                builder.setView(input);
                builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        locationTextLabel.setText(input.getText().toString());
                        location_spinner.setVisibility(View.GONE);
                        locationToggleButton.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        location_spinner.setVisibility(View.GONE);
                        locationToggleButton.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
                builder.show();
                return true;
            }
        });
    }

    /**
     * Shows the spinner in place of the button, then either asks for fine location (API 23 and up,
     * when it is not granted) or starts MyLocation right away. When permission is requested,
     * onRequestPermissionsResult starts the lookup after a grant.
     */
    public void initiateLocationButton() {
        locationToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean requestPermission = false;
                location_spinner.setVisibility(View.VISIBLE);
                locationToggleButton.setVisibility(View.GONE);
                AnalyticsTrackers.trackEvent("Track-Event", "getLocation", null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "Permission to record denied");
                        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                        requestPermission = true;
                        requestPermissions(permissions, LOCATION_CODE_PERMISSION);
                    }
                }
                if (!requestPermission) {
                    my_location = new MyLocation();
                    my_location.init(mContext, locationResult);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Permission has been denied by user");
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.Permission_to_access_the_Gallery_is_required).setTitle("");
                    builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.i(TAG, "Clicked");
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    Log.i(TAG, "Permission has been granted by user");
                }
                return;
            case LOCATION_CODE_PERMISSION:
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    location_spinner.setVisibility(View.GONE);
                    locationToggleButton.setVisibility(View.VISIBLE);
                    Log.i(TAG, "Permission has been denied by user");
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.gps_network_not_enabled).setTitle("");
                    builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.i(TAG, "Clicked");
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    Log.i(TAG, "Permission has been granted by user");
                    my_location = new MyLocation();
                    my_location.init(mContext, locationResult);
                }
                return;
        }
    }

    /**
     * ACTION_DOWN starts the autofocus timer and ACTION_UP cancels it and captures. Returning
     * false lets the clickable button do its own press handling, which also keeps the gesture's
     * later events, including ACTION_UP, coming to this listener.
     */
    public void initiateSnapButton() {
        snapButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startTimer();
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    cancelTimer();
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean requestPermission = false;
                    cancelTimer();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Log.i(TAG, "Permission to record denied");
                            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermission = true;
                            requestPermissions(permissions, REQUEST_CAMERA_PERMISSION);
                        }
                    }
                    if (!requestPermission) {
                        // Unregistering freezes the reading on screen during the save. Both
                        // onPostExecute branches register the listener again while the camera is
                        // open.
                        sensorManager.unregisterListener(CameraPreview.this);
                        snapButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        flashView.setAlpha(1);
                        flashView.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fadingflashview);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                flashView.setVisibility(View.GONE);
                            }
                        });
                        flashView.startAnimation(anim);
                        // The overlay is captured before the frame is requested, so the overlay
                        // and the photo show nearly the same moment.
                        if (cameraOverlay.getVisibility() == View.VISIBLE) {
                            viewToOverlay = takeImage(cameraOverlay);
                            AnalyticsTrackers.trackEvent("Track-Event", "Snap With Without", null);
                        }
                        AnalyticsTrackers.trackEvent("Track-Event", "Snap With Overlay", null);
                        snapButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // A one-shot preview callback receives only the next preview frame, so the
                        // preview must be running for the capture to happen.
                        StillPictureCallback mPreviewCallback = new StillPictureCallback();
                        camera.setOneShotPreviewCallback(mPreviewCallback);
                    }
                }
                return false;
            }
        });
    }

    /**
     * The call order matters. showFullScren has to come before setContentView, which requires
     * window features to be requested first. mContext has to be set before initiateAllVariables.
     * All views must be found before the listener setup methods run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        anyPicturesTaken = false;
        isCameraMenuShowing = false;
        mContext = this;
        try {
            // The value is read only to detect a missing auto-rotate setting, which is reported as
            // an analytics event.
            Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            AnalyticsTrackers.trackEvent("Track-Event", "Orientation Disabled", null);
        }
        showFullScren();
        setContentView(R.layout.camerview);
        FlurryAgent.onPageView();
        setOrientationSettings();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        initiateAllVariables();
        initiateSlideOutDrawer();
        initiatePitchToggle();
        initiateLightToggleButton();
        initiateGoToPhotoAlbumButton();
        initiateLocationButton();
        initiateLocationLongPressButton();
        initiateSnapButton();
        Bundle extras = getIntent().getExtras();
        // A caller that passes 10 under needsToReturnPitch10Yes0No gets a pitch-return mode: no
        // snap button, no menu, and an accept button that returns the reading. getInt returns 0
        // when the key is absent.
        if (extras != null) {
            if (extras.getInt("needsToReturnPitch10Yes0No") == 10) {
                snapButton.setVisibility(View.GONE);
                slidingCameraMenu.setVisibility(View.GONE);
                popout_camera_widget_accept_button.setVisibility(View.VISIBLE);
            }
        } else {
            // Without extras, the menu starts open unless it was last closed. blockAnimation makes
            // the restoring click run instantly.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean shouldSlideOutMenuBeClosed = prefs.getBoolean("shouldSlideOutMenuBeClosed", false);
            if (!shouldSlideOutMenuBeClosed) {
                blockAnimation = true;
                toggle_slideout_menu.performClick();
            }
        }
    }

    /**
     * Compresses a full preview frame of previewSize at JPEG quality 90 into the given stream,
     * using the preview format read in initPreview.
     */
    protected void saveYUVToJPEG(Camera camera, FileOutputStream outstr, byte[] inbytes) {

        try {
            int width = previewSize.width;
            int height = previewSize.height;
            Rect outrect = new Rect();
            outrect.left = 0;
            outrect.top = 0;
            outrect.right = width - 1;
            outrect.bottom = height - 1;
            int quality = 90;
            YuvImage yuv = new YuvImage(inbytes, mPreviewImageFormat, width, height, null);
            yuv.compressToJpeg(outrect, quality, outstr);
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Divides by 1024 at most twice, with integer division, then puts a comma before each group of
     * three digits from the right. For example, 1536000 becomes 1500 KB and then 1 MB, giving
     * "1MB". A value of 2147483648 reaches 2048 MB; commaOffset 1 gives "2,048MB". Values under
     * 1024 carry no suffix.
     */
    public static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Returns the displayed reading as a string under capturedPitch with result code 10, then
     * closes.
     */
    public void acceptPitchFromPopoutPitchGauge(View v) {
        AnalyticsTrackers.trackEvent("Track-Event", "Pitch Gauge Widget-Camera ACCEPT", null);
        Intent returnIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("capturedPitch", numbersView.getText().toString());
        returnIntent.putExtras(extras);
        setResult(10, returnIntent);
        finish();
    }

    private void getToPhotoGallery() {
        AnalyticsTrackers.trackEvent("Track-Event", "Go To Photo Album", null);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Log.d(TAG, "STOP SCAN");
        if (filePathToSave != null) {
            Uri selectedUri = Uri.fromFile(new File(filePathToSave));
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            String extension = MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString());
            String mimeType = "*/*";
            if (myMime.hasExtension(extension)) {
                mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString()));
            }
            newIntent.setDataAndType(selectedUri, mimeType);
            startActivity(newIntent);
        } else {
            String filename = CameraPhoneStorageSystem.returnLastImageInExternalMemory();
            if (filename != null) {
                Uri selectedUri = Uri.fromFile(new File(filename));
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                String mimeType = "*/*";
                if (myMime.hasExtension("jpg")) {
                    mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString()));
                }
                newIntent.setDataAndType(selectedUri, mimeType);
                startActivity(newIntent);
            } else {
                Toast.makeText(mContext, R.string.NO_IMAGE_TAKEN_LABEL_TWO, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs up to three passes, each keeping the size whose height is closest to h. The first pass
     * accepts only sizes no more than 1.5 times w wide and within 0.1 of the target aspect ratio.
     * The second drops the ratio test, and the third accepts every size. For 1920x1080, the
     * candidates 1280x720 (height diff 360), 1920x1080 (diff 0) and 3264x2448 (3264/1920 = 1.7,
     * skipped) give 1920x1080. A null or empty list gives null.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if ((double) size.width / w > 1.5) continue;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if ((double) size.width / w > 1.5) continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Binds the holder first, then chooses sizes only while cameraConfigured is false. Only
     * previewSize is applied to the parameters. The session is marked configured only when both a
     * preview size and a picture size were found. The preview format read here later decides the
     * save path.
     */
    private void initPreview(int width, int height) {
        if (camera != null && previewHolder.getSurface() != null) {
            try {
                camera.setPreviewDisplay(previewHolder);
            } catch (Throwable t) {
                Log.e("PreviewDemo)", t.getLocalizedMessage());
                Toast.makeText(CameraPreview.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        if (!cameraConfigured && camera.getParameters() != null) {
            Camera.Parameters parameters = camera.getParameters();
            previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
            pictureSize = getOptimalPreviewSize(parameters.getSupportedPictureSizes(), width, height);
            if (previewSize != null && pictureSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                mPreviewImageFormat = parameters.getPreviewFormat();
                camera.setParameters(parameters);
                cameraConfigured = true;
                startPreview();
            }
        }
    }

    /**
     * Starts the preview only when the camera is open and configured and not already previewing,
     * so repeated calls are harmless.
     */
    private void startPreview() {
        if (cameraConfigured && camera != null && !inPreview) {
            camera.startPreview();
            inPreview = true;
        }
    }

    /**
     * Releasing the camera also clears both flags, so the next surface change configures the
     * camera again.
     */
    private void closeCamera() {
        Log.v(TAG, "closeCamera");
        if (camera == null) {
            Log.d(TAG, "already stopped.");
        } else {
            camera.lock();
            camera.release();
            camera = null;
            inPreview = false;
            cameraConfigured = false;
        }
    }

    /**
     * Writes the overlay's drawing cache at JPEG quality 100 into a ".temp/" folder beside the
     * file named in path. For "/a/b/img.jpg", fileName is "img.jpg" and the file goes to
     * "/a/b/.temp/img.jpg". mkdir creates only that last folder.
     */
    private boolean saveImageToDirectory(String path) {
        boolean success = false;
        cameraOverlay.setDrawingCacheEnabled(true);
        Bitmap bitmap = cameraOverlay.getDrawingCache();
        String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
        String mFile = path.replace(fileName, ".temp/");
        File pictureFileDir = new File(mFile);
        if (!pictureFileDir.exists() || !pictureFileDir.isDirectory()) {
            pictureFileDir.mkdir();
        }
        File pictureFile = new File(mFile, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Draws an opaque rounded rectangle with a 12 px radius, then draws the bitmap with SRC_IN.
     * Source pixels are kept only where the rectangle painted, and the corners stay transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 12;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    @Override
    public void onBackPressed() {
        // The camera is released before finishing, and the caller receives result 10 with a
        // capturedPitch of 0.
        if (camera != null) {
            camera.release();
            camera = null;
            inPreview = false;
        }
        AnalyticsTrackers.trackEvent("Track-Event", "Pitch Gauge Widget-Camera- CANCEL", null);
        Intent returnIntent = new Intent();
        Bundle extras = new Bundle();
        float finalPicturePitch = 0;
        extras.putFloat("capturedPitch", finalPicturePitch);
        returnIntent.putExtras(extras);
        setResult(10, returnIntent);
        finish();
        super.onBackPressed();
    }

    private void showImagePreview(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }

    /**
     * Offset in radians that calibratedAngleFromAngle adds to each reading. The default is 0.
     */
    public Float loadCalibrationOffsetKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        float pitchOffset = prefs.getFloat("CalibrationOffsetKey", 0f);
        return pitchOffset;
    }

    public int loadCalibrationOrientationKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int calibrationOrientation = prefs.getInt("CalibrationOrientation", PitchGaugeViewController.lanscapeLeft);
        return calibrationOrientation;
    }

    /**
     * Returns true for a mounted medium. It returns false for the read-only, no-filesystem,
     * removed, shared, unmountable and unmounted states. Any other state returns true.
     */
    public static boolean canSaveOnExternalStorage() {
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) return true;
        if (storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) return false;
        if (storageState.equals(Environment.MEDIA_NOFS)) return false;
        if (storageState.equals(Environment.MEDIA_REMOVED)) return false;
        if (storageState.equals(Environment.MEDIA_SHARED)) return false;
        if (storageState.equals(Environment.MEDIA_UNMOUNTABLE)) return false;
        return !storageState.equals(Environment.MEDIA_UNMOUNTED);
    }

    /**
     * Counts down 5 seconds in 1-second ticks. timerStart starts at 2 and drops on each tick, so
     * autofocus is requested on the second onTick call. Releasing the button before then cancels
     * the timer.
     */
    public void startTimer() {
        timerStart = 2;
        timer = new CountDownTimer(5000, 1000) {
            @SuppressLint("NewApi")
            @Override
            public void onTick(long l) {
                timerStart--;
                if (timerStart == 0) {
                    PackageManager pm = getPackageManager();
                    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                        try {
                            camera.autoFocus(myAutoFocusCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * The analytics event is sent on every call, even when no timer is running.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        AnalyticsTrackers.trackEvent("Track-Event", "Calibration Cancelled", null);
    }

    /**
     * When a request with code 10 returns RESULT_OK, the returned image URI is opened in an image
     * viewer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                Log.d(TAG, "CHOSEN IMAGE: " + selectedImage);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(selectedImage, "image/*");
                startActivity(intent);
            }
        }
    }

    /**
     * Turns on the view's drawing cache and returns that cache bitmap. The cache stays enabled
     * afterwards.
     */
    private Bitmap takeImage(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap b = v.getDrawingCache();
        return b;
    }

    /**
     * The broadcast asks the media scanner to index the saved file so galleries can show it.
     */
    private void galleryAddPic(String filePathToSave) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(filePathToSave);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
        Log.d(TAG, "SCAN: " + filePathToSave);
    }

    public void animateMinifiedImageView(Bitmap finalImage) {
        Log.e("MIMIFICATION", "Mimification Tried");
        previewImage.setImageBitmap(finalImage);
        // Slides the thumbnail from the overlay's right edge to 160 px inside it at half height.
        // fillAfter keeps it at the end position.
        TranslateAnimation anim = new TranslateAnimation(overlayview.getWidth(), overlayview.getWidth() - 160, overlayview.getHeight() / 2, overlayview.getHeight() / 2);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        previewImageView.startAnimation(anim);
    }

    /**
     * The output has the size of s. s is drawn first and c on top at the origin, so any part of c
     * outside s is cut off. viewToOverlay is cleared afterwards, so each overlay capture is
     * combined only once.
     */
    public Bitmap combineImages(Bitmap c, Bitmap s) {
        AnalyticsTrackers.trackEvent("Track-Event", "Combine Overlay", null);
        Bitmap cs = null;
        int width, height = 0;
        width = s.getWidth();
        height = s.getHeight();
        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        comboImage.drawBitmap(s, 0f, 0f, null);
        comboImage.drawBitmap(c, 0f, 0f, null);
        viewToOverlay = null;
        return cs;
    }

    @Override
    public void onStart() {
        FlurryAgent.onStartSession(this);
        FlurryAgent.onPageView();
        super.onStart();
        orientation = -1;
        // The snap button is hidden only in the pitch-return mode set in onCreate, so the screen
        // name tells the two modes apart.
        if (snapButton.getVisibility() != View.GONE) {
            AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "CameraView", this.getClass().getSimpleName());
        } else {
            AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "CameraView-GetPitch to SquareCal", this.getClass().getSimpleName());
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        orientation = -1;
        // Only rotations 90 and 270 are recorded, matching the landscape-only orientation
        // requested in setOrientationSettings.
        switch (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                startCameraViewRotation = Surface.ROTATION_90;
                break;
            case Surface.ROTATION_270:
                startCameraViewRotation = Surface.ROTATION_270;
        }
        // SENSOR_DELAY_GAME delivers events fast enough for the low-pass filter to settle quickly.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int j, max;
            // Opens the first back-facing camera. When none is found, the no-argument open is
            // tried.
            for (j = 0, max = Camera.getNumberOfCameras(); j < max; j++) {
                Camera.getCameraInfo(j, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(j);
                    break;
                }
            }
        }
        if (camera == null) {
            camera = Camera.open();
        }
        // This does nothing until initPreview sets cameraConfigured again, because onPause cleared
        // it.
        startPreview();
        if (adMobView != null) {
            adMobView.resume();
        }
    }

    @Override
    protected void onPause() {
        orientation = -1;
        sensorManager.unregisterListener(this);
        // The preview is stopped before the camera is released. Both flags are cleared so the next
        // surface change configures the camera from scratch.
        if (inPreview) {
            camera.stopPreview();
        }
        if (camera != null) {
            camera.lock();
            camera.release();
            camera = null;
        }
        inPreview = false;
        cameraConfigured = false;
        if (adMobView != null) {
            adMobView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        orientation = -1;
        FlurryAgent.onEndSession(this);
        super.onStop();
        inPreview = false;
        cameraConfigured = false;
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mOrientationEventListener.disable();
        if (adMobView != null) {
            adMobView.destroy();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized ( this ) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Filters x and y. atan2(-y, -x) gives the tilt angle in radians, and
                // calibratedAngleFromAngle adds the stored offset. The reading is |tan(angle)| *
                // 12. Readings above 40 are dropped and the label keeps its last text. Example: a
                // calibrated angle of 0.4636 rad gives tan 0.5, so the reading is 6.0. In metric
                // mode this becomes atan(6/12), shown as 26.6 degrees.
                accelerationX = event.values[0] * kFilteringFactor + accelerationX * (1.0f - kFilteringFactor);
                accelerationY = event.values[1] * kFilteringFactor + accelerationY * (1.0f - kFilteringFactor);
                float fixedAngle = (float) Math.atan2(-accelerationY, -accelerationX);
                currentRawReading = fixedAngle;
                float pitch = Math.abs((float) (Math.tan(calibratedAngleFromAngle(fixedAngle)) * 12.0));
                if (pitch <= 40) {
                    String convertedMeasurement;
                    if (loadYesMetricOrNoStandardBoolKey()) {
                        float radians = (float) Math.atan(pitch / 12f);
                        float angleFinalMetric = (float) Math.toDegrees(radians);
                        convertedMeasurement = String.format("%.1f", angleFinalMetric);
                    } else {
                        convertedMeasurement = String.format("%.1f", pitch);
                    }
                    // 220 to 310 degrees counts as landscape left and 46 to 135 as landscape
                    // right. Any other value, including -1 for flat, leaves orientation unchanged.
                    // Because orientation is compared first, each switch runs once until a
                    // lifecycle method resets it to -1.
                    if (mDeviceOrientation >= 220 && mDeviceOrientation <= 310) {
                        if (orientation != lanscapeLeft) {
                            orientation = lanscapeLeft;
                            if (camera != null) {
                                try {
                                    Camera.Parameters parameters = camera.getParameters();
                                    // Before API level 8 only the rotation parameter is set. From
                                    // that level the activity orientation is requested and the
                                    // preview is drawn at 0 degrees. Errors are ignored.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                                        parameters.setRotation(0);
                                        camera.setParameters(parameters);
                                    } else {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        camera.setDisplayOrientation(0);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else if (mDeviceOrientation >= 46 && mDeviceOrientation <= 135) {
                        if (orientation != lanscapeRight) {
                            orientation = lanscapeRight;
                            if (camera != null) {
                                try {
                                    camera.getParameters();
                                    // The reverse-landscape switch runs only above API level 8,
                                    // and it turns the preview display 180 degrees.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                        camera.setDisplayOrientation(180);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // Reached only for readings of 40 or less, so larger tilts leave the label
                    // unchanged.
                    numbersView.setText(String.valueOf(convertedMeasurement));
                }
            }
        }
    }

    /**
     * Adds the stored calibration offset to the raw angle and records the raw angle in
     * currentRawReading.
     */
    public float calibratedAngleFromAngle(float radians) {
        float subtractedPitchCalibration = radians + loadCalibrationOffsetKey();
        currentRawReading = radians;
        return subtractedPitchCalibration;
    }

    /**
     * Hiding the overlay also makes the snap handler skip the overlay capture and the save tasks
     * skip combining.
     */
    public void hidePitchView(boolean hide) {
        if (hide) {
            AnalyticsTrackers.trackEvent("Track-Event", "Toggle Pitch Off", null);
            cameraOverlay.setVisibility(View.GONE);
        } else {
            cameraOverlay.setVisibility(View.VISIBLE);
            AnalyticsTrackers.trackEvent("Track-Event", "Toggle Pitch On", null);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    public boolean loadYesMetricOrNoStandardBoolKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Absent means false, so readings default to the times-12 scale, not degrees.
        boolean yesMetricNoStandard = prefs.getBoolean("yesMetricNoStandard", false);
        return yesMetricNoStandard;
    }

    /**
     * requestWindowFeature must run before any content is set, which is why onCreate calls this
     * before setContentView.
     */
    public void showFullScren() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Decodes a JPEG byte array, scales it to pictureSize and composes it on the UI thread. With
     * the overlay visible, it scales to the overlay's size, rotates for landscape right and draws
     * overlayBM on top. The file receives the decoded bitmap, compressed at quality 100, under a
     * new name from CameraPhoneStorageSystem.
     */
    class SavePhotoTask extends AsyncTask<byte[], String, String> {
        Bitmap imageBitmap;
        String imagePath;
        Bitmap overlayBM;
        boolean success;

        @Override
        protected String doInBackground(byte[]... jpeg) {
            if (jpeg[0] != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg[0], 0, (jpeg[0] != null) ? jpeg[0].length : 0);
                bitmap.getWidth();
                bitmap.getHeight();
                int pictureWidth = pictureSize.width;
                int pictureHeight = pictureSize.height;
                int previewWidth = previewSize.width;
                int previewHeight = previewSize.height;
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, pictureSize.width, pictureSize.height, true);
                final int width = scaledBitmap.getWidth();
                final int height = scaledBitmap.getHeight();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraOverlay.getVisibility() == View.VISIBLE) {
                            AnalyticsTrackers.trackEvent("Track-Event", "Combine Overlay", null);
                            Matrix matrix = new Matrix();
                            int scaledWidth = scaledBitmap.getWidth();
                            int scaledHeight = scaledBitmap.getHeight();
                            // The scale factors map the scaled picture onto the overlay bitmap's
                            // width and height, so the overlay lines up when drawn at the origin.
                            matrix.postScale(((float) overlayBM.getWidth() / scaledWidth), ((float) overlayBM.getHeight() / scaledHeight));
                            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                                    && orientation == lanscapeRight) {
                                matrix.postRotate(180);
                            }
                            Bitmap rotatedBitMapImage = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                            imageBitmap = rotatedBitMapImage.copy(Bitmap.Config.ARGB_8888, true);
                            Canvas comboImage = new Canvas(imageBitmap);
                            comboImage.drawBitmap(overlayBM, 0f, 0f, null);
                            Log.d("CAMERAPREVIEW", "OVERYLAY == ON");
                        } else {
                            Log.d("CAMERAPREVIEW", "OVERYLAY == OFF");
                            Matrix matrix = new Matrix();
                            imageBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, width, height, matrix, true);
                        }
                    }
                });
                CameraPhoneStorageSystem.setmContext(CameraPreview.this.mContext);
                // Without writable external storage, success stays false and onPostExecute shows
                // an error toast.
                if (!CameraPhoneStorageSystem.canSaveOnExternalStorage()) {
                    success = false;
                    return null;
                }
                try {
                    filePathToSave = CameraPhoneStorageSystem.returnImageNewNameForExternalMemory();
                    FileOutputStream out = new FileOutputStream(filePathToSave);
                    Log.d(TAG, "Picture Saved: " + filePathToSave);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    overlayBM = null;
                    Log.d(TAG, "Picture Saved: " + filePathToSave);
                    AnalyticsTrackers.trackEvent("Track-Event", "Picture Saved on External", null);
                    success = true;
                } catch (IOException e) {
                    Log.e("saving", "problem saving images", e);
                    success = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            // On success the sensor comes back, the file is broadcast for scanning and also passed
            // to MediaScannerConnection, and a saved toast is shown.
            if (success) {
                // The camera is open only while the screen is resumed; a paused screen gets the
                // accelerometer back in onResume.
                if (camera != null) {
                    sensorManager.registerListener(CameraPreview.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                }
                galleryAddPic(filePathToSave);
                Toast.makeText(CameraPreview.this.mContext, getString(R.string.SAVED), Toast.LENGTH_SHORT).show();
                try {
                    MediaScannerConnection.scanFile(CameraPreview.this, new String[]{filePathToSave}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CameraPreview.this.mContext, "Error", Toast.LENGTH_SHORT).show();
                if (camera != null) {
                    sensorManager.registerListener(CameraPreview.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                }
            }
        }
    }

    /**
     * Receives the one frame requested in initiateSnapButton. The frame is cloned so the task
     * works on its own array, independent of the buffer the camera passed in. The overlay captured
     * at snap time goes to the task. A null frame still runs the task, which returns at once, so
     * onPostExecute restores the UI with an error toast.
     */
    private class StillPictureCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            byte[] frameCopy = null;
            mPictureTask = new SaveStillPictureTask();
            if (data != null) {
                frameCopy = data.clone();
            }
            if (viewToOverlay != null) {
                mPictureTask.overlayBM = viewToOverlay;
            }
            mPictureTask.execute(frameCopy);
        }
    }

    /**
     * Saves the captured frame in a way that depends on the preview format read in initPreview.
     * NV21 and YUY2 frames are converted through YuvImage, JPEG bytes are written unchanged, and
     * any other format is decoded with BitmapFactory. success tells onPostExecute whether to
     * report the save; the snap button and, while the screen is resumed, the sensor listener come
     * back either way.
     */
    private class SaveStillPictureTask extends AsyncTask<byte[], String, String> {
        /**
         * Shadows the activity's TAG, so messages from this task carry their own tag.
         */
        private static final String TAG = "VideoRecorder";
        Bitmap overlayBM = null;
        boolean success = false;

        @Override
        protected void onPostExecute(String results) {
            if (success) {
                // The camera is open only while the screen is resumed; a paused screen gets the
                // accelerometer back in onResume.
                if (camera != null) {
                    sensorManager.registerListener(CameraPreview.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                }
                // Registers the file with the media store in two ways: a scan broadcast and a
                // MediaScannerConnection scan.
                galleryAddPic(filePathToSave);
                Toast.makeText(CameraPreview.this.mContext, getString(R.string.SAVED), Toast.LENGTH_SHORT).show();
                snapButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                try {
                    MediaScannerConnection.scanFile(CameraPreview.this, new String[]{filePathToSave}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CameraPreview.this.mContext, "Error", Toast.LENGTH_SHORT).show();
                snapButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (camera != null) {
                    sensorManager.registerListener(CameraPreview.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                }
            }
        }

        @Override
        protected String doInBackground(byte[]... jpeg) {
            byte[] rawImage = jpeg[0];
            // With no frame, success stays false and onPostExecute shows an error toast and brings
            // the snap button back.
            if (rawImage == null) {
                return null;
            }
            // Without writable external storage no branch runs, success stays false and nothing is
            // written.
            boolean hasExternalStorage = CameraPhoneStorageSystem.canSaveOnExternalStorage();
            if (hasExternalStorage) {
                CameraPhoneStorageSystem.setmContext(CameraPreview.this.mContext);
                // Picks a path for the JPEG branch and the decode branch. The YUV branch picks
                // another path on the UI thread.
                filePathToSave = CameraPhoneStorageSystem.returnImageNewNameForExternalMemory();
                if (mPreviewImageFormat == ImageFormat.NV21 || mPreviewImageFormat == ImageFormat.YUY2) {
                    Log.d(TAG, "directly write YUV to storage");
                    // The YUV frame is converted to JPEG in memory, then scaled, combined and saved on the UI thread
                    try {
                        int width = previewSize.width;
                        int height = previewSize.height;
                        Rect outrect = new Rect();
                        outrect.left = 0;
                        outrect.top = 0;
                        outrect.right = width - 1;
                        outrect.bottom = height - 1;
                        YuvImage yuv = new YuvImage(rawImage, mPreviewImageFormat, width, height, null);
                        ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                        // The whole preview frame goes to JPEG at quality 80 in memory. It is then
                        // decoded as RGB_565, which uses 2 bytes per pixel instead of the 4 of
                        // ARGB_8888.
                        yuv.compressToJpeg(new Rect(0, 0, width, height), 80, jpegStream);
                        byte[] jpegBytes = jpegStream.toByteArray();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        final Bitmap originalPicture = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
                        if (originalPicture != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Matrix matrix;
                                    // With display rotation 270 the picture is rotated 180 degrees
                                    // and scaled to the overlay's size in one matrix. Otherwise it
                                    // is only scaled. For example, a 1280x720 frame on a 1920x1080
                                    // overlay is scaled by 1.5 on both axes, so the overlay bitmap
                                    // fits it pixel for pixel.
                                    if (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                                        matrix = new Matrix();
                                        matrix.postRotate(180);
                                    } else {
                                        matrix = null;
                                    }
                                    Bitmap bitmap;
                                    if (matrix != null) {
                                        int pictureWidth = originalPicture.getWidth();
                                        int pictureHeight = originalPicture.getHeight();
                                        matrix.postScale(((float) cameraOverlay.getWidth() / pictureWidth), ((float) cameraOverlay.getHeight() / pictureHeight));
                                        bitmap = Bitmap.createBitmap(originalPicture, 0, 0, pictureWidth, pictureHeight, matrix, true);
                                    } else {
                                        int overlayWidth = cameraOverlay.getWidth();
                                        int overlayHeight = cameraOverlay.getHeight();
                                        bitmap = Bitmap.createScaledBitmap(originalPicture, overlayWidth, overlayHeight, true);
                                    }
                                    Runtime.getRuntime().gc();
                                    Log.d(TAG, "Final Bitmap Width: " + cameraOverlay.getWidth());
                                    Log.d(TAG, "Final Bitmap Height: " + cameraOverlay.getHeight());
                                    Log.d(TAG, "VISIBILITY: " + Integer.toString(cameraOverlay.getVisibility()));
                                    // Combines with viewToOverlay, the snapshot taken at snap
                                    // time, not this task's overlayBM. combineImages clears the
                                    // field afterwards.
                                    if (cameraOverlay.getVisibility() == View.VISIBLE) {
                                        bitmap = combineImages(viewToOverlay, bitmap);
                                        Log.d("CAMERA_ACTIVITY", "OVERYLAY == ON");
                                    }
                                    if (cameraOverlay.getVisibility() == View.GONE) {
                                        Log.d("CAMERA_ACTIVITY", "OVERYLAY == OFF");
                                    }
                                    CameraPhoneStorageSystem.setmContext(CameraPreview.this.mContext);
                                    // The file is written on the UI thread at JPEG quality 100,
                                    // under a new name from the storage helper.
                                    if (CameraPhoneStorageSystem.canSaveOnExternalStorage()) {
                                        try {
                                            filePathToSave = CameraPhoneStorageSystem.returnImageNewNameForExternalMemory();
                                            FileOutputStream out = new FileOutputStream(filePathToSave);
                                            Log.d(TAG, "Picture Saved: " + filePathToSave);
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                            out.flush();
                                            out.close();
                                            overlayBM = null;
                                            Log.d(TAG, "Picture Saved: " + filePathToSave);
                                            AnalyticsTrackers.trackEvent("Track-Event", "Picture Saved on External", null);
                                            success = true;
                                        } catch (IOException e) {
                                            Log.e("saving", "problem saving images", e);
                                            success = false;
                                        }
                                    } else {
                                        success = false;
                                    }
                                }
                            });
                        }
                    } catch (Throwable t) {
                        throw t;
                    }
                } else if (mPreviewImageFormat == ImageFormat.JPEG) {
                    // JPEG preview bytes are written to the file unchanged, with no overlay.
                    // success is set right after the write.
                    Log.d(TAG, "directly write JPEG to storage");
                    filePathToSave = CameraPhoneStorageSystem.returnImageNewNameForExternalMemory();
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(filePathToSave);
                        fileOutputStream.write(jpeg[0]);
                        success = true;
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "try decoding to byte array");
                    // Any other format is tried with BitmapFactory. A null decode writes nothing
                    // and leaves success false.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg[0], 0, (jpeg[0] != null) ? jpeg[0].length : 0);
                    if (bitmap != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cameraOverlay.getVisibility() == View.VISIBLE) {
                                    AnalyticsTrackers.trackEvent("Track-Event", "Combine Overlay", null);
                                    Matrix matrix = null;
                                    matrix = new Matrix();
                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    // Scales the bitmap to the overlay bitmap's size and, in
                                    // landscape right, rotates it 180 degrees. The overlay is then
                                    // drawn on a mutable ARGB_8888 copy.
                                    matrix.postScale(((float) overlayBM.getWidth() / width), ((float) overlayBM.getHeight() / height));
                                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                                        if (orientation == lanscapeRight) {
                                            matrix.postRotate(180);
                                        }
                                    }
                                    width = bitmap.getWidth();
                                    height = bitmap.getHeight();
                                    Bitmap rotatedBitMapImage = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                                    Bitmap combinedImage = rotatedBitMapImage.copy(Bitmap.Config.ARGB_8888, true);
                                    Canvas comboImage = new Canvas(combinedImage);
                                    comboImage.drawBitmap(overlayBM, 0f, 0f, null);
                                    Log.d("CAMERAPREVIEW", "OVERYLAY == ON");
                                } else {
                                    Log.d("CAMERAPREVIEW", "OVERYLAY == OFF");
                                    Matrix matrix = null;
                                    matrix = new Matrix();
                                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                }
                            }
                        });
                        // The decoded bitmap is written at JPEG quality 100 to the path chosen
                        // before the format branches.
                        Bitmap finalBitmap = bitmap;
                        CameraPhoneStorageSystem.setmContext(CameraPreview.this.mContext);
                        boolean hasExternalMedia = CameraPhoneStorageSystem.canSaveOnExternalStorage();
                        // This second storage check returns early with success false when the
                        // medium became unwritable after the first check.
                        if (!hasExternalMedia) {
                            success = false;
                            return null;
                        }
                        try {
                            Log.d(TAG, "Picture Saved: " + filePathToSave);
                            FileOutputStream out = new FileOutputStream(filePathToSave);
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            success = true;
                            out.flush();
                            out.close();
                            overlayBM = null;
                            Log.d(TAG, "Picture Saved: " + filePathToSave);
                            AnalyticsTrackers.trackEvent("Track-Event", "Picture Saved on External", null);
                            success = true;
                        } catch (IOException e) {
                            Log.e("saving", "problem saving images", e);
                            success = false;
                        }
                    }
                }
            }
            return null;
        }
    }
}
