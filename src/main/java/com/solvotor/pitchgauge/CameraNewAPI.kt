/*
 * Runs a full-screen landscape camera screen: it shows a back-camera preview, turns accelerometer
 * readings into a smoothed, calibrated pitch, and saves captured photos with an overlay drawn on
 * top. onCreate builds the sensor listener, the camera and every button handler, and onStart and
 * onStop start and stop the camera and the sensor listener as a pair. onSensorChanged filters each
 * reading, formats the pitch into numbersView and, through the orientation latch, rotates the
 * preview stack 180 degrees when the display changes landscape side. takePicture posts each
 * capture as an ImageSaver to one lazily created background thread, which rotates or scales the
 * image, merges the overlay, writes the file and hands off to the UI thread. Launched with
 * needsToReturnPitch10Yes0No set to 10, it runs as a widget instead: snapping is hidden and
 * acceptPitchFromPopoutPitchGauge returns the shown pitch to the caller.
 */
package com.solvotor.pitchgauge

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.flurry.android.FlurryAgent
import com.solvotor.pitchgauge.util.ExifController

import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.log.logcat
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.preview.FrameProcessor
import io.fotoapparat.selector.auto
import io.fotoapparat.selector.autoFlash
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.autoRedEye
import io.fotoapparat.selector.back
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.fixed
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.hz50
import io.fotoapparat.selector.hz60
import io.fotoapparat.selector.lowestSensorSensitivity
import io.fotoapparat.selector.manualJpegQuality
import io.fotoapparat.selector.none
import io.fotoapparat.selector.off
import io.fotoapparat.selector.standardRatio
import io.fotoapparat.selector.torch
import io.fotoapparat.selector.wideRatio
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CameraNewAPI : AppCompatActivity() {

    /**
     * Created in onCreate once the content view and mContext exist, before any handler or onStart
     * can use it.
     */
    lateinit var camera: Fotoapparat

    /**
     * Set to true in onCreate; it decides whether the camera view is shown and whether onStart and
     * onStop start and stop the camera.
     */
    private var hasCameraPermission: Boolean = false

    internal var anyPicturesTaken = false
    /**
     * Set just before the programmatic click that opens the sliding menu on launch.
     */
    internal var blockAnimation = false
    internal var isCameraMenuShowing = false
    /**
     * Measured sizes of the sliding menu, filled in on the first global layout pass; they stay 0
     * until then.
     */
    var slidingCameraMenuWidth: Int = 0
    var slidingCameraMenuHeight: Int = 0

    /**
     * Matches media scanner start and finish broadcasts for the file scheme; built in
     * initiateAllVariables.
     */
    lateinit var mIntentFilter: IntentFilter
    /**
     * Starts as pic.jpg in the app's external files directory and is reassigned by each ImageSaver
     * it is passed to.
     */
    private lateinit var mFile: File
    lateinit var mContext: Context
    /**
     * Null until backgroundHandler is first read; onDestroy quits its looper and sets it back to
     * null.
     */
    private var mBackgroundHandler: Handler? = null

    private lateinit var timer: CountDownTimer
    private var isCountDownTimerRunning = false
    /**
     * startTimer sets this to 2 and each timer tick lowers it by one.
     */
    private var timerStart: Int = 0
    /**
     * Copied from the captured photo in takePicture; each ImageSaver reads it once, when it is
     * created.
     */
    private var rotationDegrees: Int = 0// rotation on save
    /**
     * Torch state as the light button last requested it; flipped after each configuration update.
     */
    private var ledOn = false
    internal val TAG = "CameralNewAPI"
    /**
     * Drawn over the saved photo by combineImages; it can be uninitialized, which the
     * location-label branch of ImageSaver checks before using it.
     */
    lateinit var viewToOverlay: Bitmap
    /**
     * Rewritten by each ImageSaver with a fresh name from CameraPhoneStorageSystem before the file
     * is opened.
     */
    private var filePathToSave = ""

    private var hasStarted = false

    internal lateinit var sensorManager: SensorManager
    internal lateinit var mSensorListener: MySensorListener
    /**
     * Latch value for Surface.ROTATION_90; lanscapeRight below is the value for ROTATION_270.
     */
    private val lanscapeLeft = 2
    private val lanscapeRight = 1
    internal lateinit var mSensor: Sensor
    lateinit var mOrientationEventListener: OrientationEventListener
    /**
     * Latest angle from the OrientationEventListener, in degrees, or ORIENTATION_UNKNOWN when the
     * device lies flat.
     */
    var mDeviceOrientation: Int = 0
    /**
     * Low-pass filtered accelerometer components; both start at 0, so the first readings climb
     * gradually toward the true values.
     */
    private var accelerationX: Double = 0.0
    private var accelerationY: Double = 0.0
    var currentRawReading: Double = 0.0
    /**
     * Landscape latch holding lanscapeLeft, lanscapeRight, or a value matching neither (0 at
     * start, -1 after onStop or a light toggle); the preview is rotated only when the display side
     * differs from it.
     */
    private var orientation = 0
    /**
     * While true, setOrientationSettings locks the screen to sensor landscape, so the display
     * rotation is 90 or 270 and those are the only cases the latch handles.
     */
    var canRotate = true
    /**
     * Surface rotation constant recorded when the light button is pressed, compared in
     * onSensorChanged.
     */
    private var startCameraViewRotation: Long = 0
    /**
     * Weight of each new sample. With a steady input of 9.81 and a start at 0, the filtered value
     * is 0.49 after one event and about 8.8 (90%) after 45 events, since 0.95^45 is about 0.1.
     */
    private var kFilteringFactor = 0.05f

    override fun onCreate(savedInstanceState: Bundle?) {
        // The listener is created and linked to this activity first, before any other setup.
        mSensorListener = MySensorListener()
        mSensorListener.sensorListener = this

        super.onCreate(savedInstanceState)
        // A window feature has to be requested before setContentView, so this step cannot move
        // below the next lines.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.camerviewnew)

        // createCamera passes mContext to Fotoapparat and to its error toast, so it has to be set
        // first.
        mContext = this
        // Being true, the camera view is made visible and onStart will start the camera.
        hasCameraPermission = true
        if (hasCameraPermission) {
            val cameraView = findViewById<CameraView>(R.id.cameraView)
            cameraView.visibility = View.VISIBLE
        }
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager//Creates a instance of the SensorManager Object
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)//Assigns the wanted sensor to the sensor object, in this case 'ACCELEROMETER'
        // Needs the layout's cameraView and focusView, so it follows setContentView.
        camera = createCamera()
        initiateAllVariables()
        initiateSlideOutDrawer()
        initiatePitchToggle()
        initiateLightToggleButton()
        initiateGoToPhotoAlbumButton()
        initiateLocationButton()
        initiateLocationLongPressButton()
        initiateSnapButton()
        // Runs last because it may click the menu toggle, whose listener initiateSlideOutDrawer
        // sets up above.
        setOrientationSettings()
    }

    fun setOrientationSettings() {

        // Only records the raw device angle; the listener is enabled only when the device can
        // report orientation, and onDestroy disables it.
        mOrientationEventListener = object : OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                mDeviceOrientation = orientation
            }
        }
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable()
        }
        if (canRotate) {
            // Sensor landscape follows whichever landscape side the device is turned to, which the
            // 180-degree preview flip in onSensorChanged depends on.
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        val extras = intent.extras

        if (extras != null) {
            // getInt gives 0 when the key is missing, so any value but 10 keeps the normal camera
            // layout.
            val needsToReturnPitch = extras.getInt("needsToReturnPitch10Yes0No")
            if (needsToReturnPitch == 10) {
                findViewById<ImageButton>(R.id.snapButton).visibility = View.GONE
                findViewById<SlidingCameraMenu>(R.id.slidingCameraMenu).visibility = View.GONE
                // Widget mode: with no snap button or menu, the only result this screen produces
                // is the pitch returned by the accept button.
                findViewById<ImageButton>(R.id.popoutCameraWidgetAcceptButton).visibility = View.VISIBLE
            }
        } else {
            //menu should be closed unless toggled
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)

            // The preference defaults to false, so the menu is opened on launch unless the user
            // chose to keep it closed; when any extras are present this branch is skipped and the
            // menu stays as laid out.
            if (!prefs.getBoolean("shouldSlideOutMenuBeClosed", false)) {
                blockAnimation = true
                findViewById<ImageButton>(R.id.toggle_slideout_menu).performClick()
            }

        }
    }

    /**
     * Builds a back-camera Fotoapparat where each firstAvailable picks the first option the device
     * supports: the highest wide-ratio resolution, else the highest standard-ratio one, for both
     * picture and preview. Frames are ignored, flash prefers red-eye auto, JPEG quality is 90, and
     * camera errors are shown as a toast and logged rather than thrown.
     */
    private fun createCamera() = Fotoapparat(
            context = mContext,
            view = findViewById<CameraView>(R.id.cameraView),  // view which will draw the camera preview
            focusView = findViewById<FocusView>(R.id.focusView),  // (optional) we want to have this tap to focus
            lensPosition = back(),
            scaleType = ScaleType.CenterInside,
            logger = logcat(),  // (optional) we want to log camera events in 'Logcat'
            cameraConfiguration = CameraConfiguration(
                    pictureResolution = firstAvailable(
                            wideRatio(highestResolution()),
                            standardRatio(highestResolution())
                    ),
                    previewResolution = firstAvailable(  // (optional) we want to preview with the highest possible resolution
                            wideRatio(highestResolution()),
                            standardRatio(highestResolution())
                    ),
                    previewFpsRange = highestFps(),  // (optional) we want to preview with the highest possible FPS range
                    frameProcessor = { _ -> },

                    // we want to have the best focus
                    focusMode = firstAvailable(    // (optional) use the first focus mode which is supported by device
                            continuousFocusPicture(),
                            autoFocus(),        // in case if continuous focus is not available on device, auto focus will be used
                            fixed()             // if even auto focus is not available - fixed focus mode will be used
                    ),

                    flashMode = firstAvailable(     // (optional) similar to how it is done for focus mode, this time for flash
                            autoRedEye(),
                            autoFlash(),
                            torch(),
                            off()
                    ),
                    antiBandingMode = firstAvailable(   // (optional) we want to have the best anti banding mode
                            auto(),
                            hz50(),
                            hz60(),
                            none()
                    ),
                    jpegQuality = manualJpegQuality(90),         // (optional) we want to produce quality as 90 of 100
                    sensorSensitivity = lowestSensorSensitivity() // (optional) we want to have the lowest possible sensor sensitivity (ISO)
            ),
            cameraErrorCallback = { error ->
                Toast.makeText(mContext, getString(R.string.Application_Error), Toast.LENGTH_LONG).show()
                Log.e(TAG, "Camera error: ", error)
            }
    )

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        FlurryAgent.onStartSession(this)
        FlurryAgent.onPageView()
        AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "Photo Album", "CameraNewAPI")

        // GAME rate delivers readings faster than the rate given to the orientation listener,
        // which the 5% filter relies on for a responsive display.
        sensorManager.registerListener(mSensorListener, mSensor, SensorManager.SENSOR_DELAY_GAME)

        if (hasCameraPermission) {
            camera.start()

            // Latches the side the display is on now without rotating, and resets the preview
            // stack to 0. Started at ROTATION_90, orientation becomes 2, so later readings at 90
            // change nothing, and only a turn to ROTATION_270 sets it to 1 and flips the preview.
            val display = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val rotation = display.rotation
            when (rotation) {
                Surface.ROTATION_90 -> if (orientation != lanscapeLeft) {
                    orientation = lanscapeLeft
                }
                Surface.ROTATION_270 -> if (orientation != lanscapeRight) {
                    orientation = lanscapeRight
                }
            }
            findViewById<FrameLayout>(R.id.previewStack).rotation = 0f
        }
    }

    override fun onStop() {
        super.onStop()
        FlurryAgent.onEndSession(this)

        if (hasCameraPermission) {
            // Stopped here and started again in onStart, so the camera is held only while the
            // screen is visible.
            camera.stop()
        }

        sensorManager.unregisterListener(mSensorListener)
        // -1 matches neither landscape value. With the camera, onStart then latches the current
        // side with the preview back at 0; without it, the first reading rotates the preview.
        orientation = -1

    }

    override fun onDestroy() {
        super.onDestroy()
        // The orientation listener stays enabled from onCreate until here, across stop and start.
        mOrientationEventListener.disable()

        if (mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely, from API 18, lets saves already due on the background thread finish;
                // quit on older versions drops every pending message.
                mBackgroundHandler!!.looper.quitSafely()
            } else {
                mBackgroundHandler!!.looper.quit()
            }
            mBackgroundHandler = null
        }
    }

    /**
     * Replaced by a new MyLocation on each location request, from either the button or the
     * permission result.
     */
    private lateinit var myLocation: MyLocation

    /**
     * Request code used by the location button and matched in onRequestPermissionsResult.
     */
    private val LOCATION_CODE_PERMISSION = 2

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Empty results mean the request was interrupted, which is handled like a denial: the
            // spinner is hidden, the button comes back and an alert explains it.
            LOCATION_CODE_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permission has been granted by user")
                myLocation = MyLocation()
                myLocation.init(mContext, locationResult)
            } else {
                findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE
                findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
                Log.i(TAG, "Permission has been denied by user")
                val builder = AlertDialog.Builder(mContext)
                builder.setMessage(R.string.gps_network_not_enabled)
                        .setTitle("")
                builder.setPositiveButton(getString(R.string.OK)) { _, _ ->
                    Log.i(TAG, "Clicked")
                }
                builder.create().show()
            }
        }
    }

    private fun initiateSlideOutDrawer() {
        try {
            // One-shot listener: it removes itself on the first layout pass, once sizes are known,
            // and tucks the menu mostly off-screen.
            findViewById<ImageButton>(R.id.toggle_slideout_menu).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                override fun onGlobalLayout() {
                    findViewById<ImageButton>(R.id.toggle_slideout_menu).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    slidingCameraMenuWidth = findViewById<SlidingCameraMenu>(R.id.slidingCameraMenu).measuredWidth
                    slidingCameraMenuHeight = findViewById<SlidingCameraMenu>(R.id.slidingCameraMenu).measuredHeight
                    val params = findViewById<SlidingCameraMenu>(R.id.slidingCameraMenu).layoutParams as RelativeLayout.LayoutParams
                    // Leaves the toggle's width plus twice its x offset showing. A 300 px menu
                    // with a 48 px toggle at x = 8 gets rightMargin = -300 + 48 + 16 = -236.
                    params.rightMargin = -slidingCameraMenuWidth + findViewById<ImageButton>(R.id.toggle_slideout_menu).measuredWidth +
                            (findViewById<ImageButton>(R.id.toggle_slideout_menu).x * 2).toInt()
                    findViewById<SlidingCameraMenu>(R.id.slidingCameraMenu).layoutParams = params
                }
            })
        } catch (e: Exception) {
            // A failure while registering is only printed; the click listener below is still set.
            e.printStackTrace()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // Transition names exist from API 21, so older versions skip this.
            findViewById<ImageButton>(R.id.toggle_slideout_menu).transitionName = "slidingCameraMenu"

        findViewById<ImageButton>(R.id.toggle_slideout_menu).setOnClickListener(SlideOutDrawerClickListener(this))
    }

    private fun initiatePitchToggle() {
        findViewById<ImageButton>(R.id.pitchViewToggle).setOnClickListener { v ->
            if (findViewById<CameraOverlay>(R.id.cameraOverlay).visibility == View.GONE) {
                AnalyticsTrackers.trackEvent("Track-Event", "Pitch Toggle On", null)
                hidePitchView(false)
                findViewById<ImageButton>(R.id.pitchViewToggle).
                        setBackgroundResource(R.drawable.toggle_pitchview_off)
            } else {
                AnalyticsTrackers.trackEvent("Track-Event", "Pitch Toggle Off", null)
                hidePitchView(true)
                findViewById<ImageButton>(R.id.pitchViewToggle).
                        setBackgroundResource(R.drawable.toggle_pitchview_on)
            }
        }
    }

    private fun initiateAllVariables() {
        // Resets the screen to its starting state: overlay-less accept button hidden, location
        // button shown with an empty label, spinners hidden, light shown off.
        mFile = File(getExternalFilesDir(null), "pic.jpg")
        findViewById<ImageButton>(R.id.popoutCameraWidgetAcceptButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.locationTextLabel).text = ""
        findViewById<Spinner>(R.id.myAddressList).visibility = View.GONE

        findViewById<ImageButton>(R.id.lightToggleOn).setBackgroundResource(R.drawable.toggle_light_off)
        // The tag holds the on drawable while the background shows the off one.
        findViewById<ImageButton>(R.id.lightToggleOn).tag = R.drawable.toggle_light_on
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE

        //----initiate media scanner
        mIntentFilter = IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED)
        mIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED)
        mIntentFilter.addDataScheme("file")
        // Five-second timer ticking each second; because startTimer sets timerStart to 2, the
        // second tick brings it to 0.
        timer = object : CountDownTimer(5000, 1000) {

            @SuppressLint("NewApi")
            override fun onTick(millisUntilFinished: Long) {
                timerStart -= 1
                if (timerStart == 0) {
                    val mPackageManager = packageManager
                    if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)
                    }
                }
            }

            override fun onFinish() {
                // Cancel at the end leaves the timer ready for the next startTimer.
                timer.cancel()
            }
        }
    }

    /**
     * Rounds half up for positive values: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which
     * truncates to 26.
     */
    internal fun dpToPixel(dp: Int): Int {
        val r = mContext.resources
        val px = dp * r.displayMetrics.density
        return (px + 0.5f).toInt()
    }

    /**
     * true sets the overlay to GONE, false makes it visible; ImageSaver reads this visibility to
     * choose whether to merge the overlay.
     */
    fun hidePitchView(hide: Boolean) {
        if (hide) {
            AnalyticsTrackers.trackEvent("Track-Event", "Toggle Pitch Off", null)
            findViewById<CameraOverlay>(R.id.cameraOverlay).visibility = View.GONE
        } else {
            findViewById<CameraOverlay>(R.id.cameraOverlay).visibility = View.VISIBLE
            AnalyticsTrackers.trackEvent("Track-Event", "Toggle Pitch On", null)
        }
    }

    fun initiateLightToggleButton() {

        // Requests the torch when the LED is off (off if the torch is unsupported) and off when it
        // is on, then flips ledOn to match.
        findViewById<ImageButton>(R.id.lightToggleOn).setOnClickListener { view ->
            camera.updateConfiguration(
                    UpdateConfiguration(
                            flashMode = if (!ledOn) firstAvailable(torch(), off()) else off()
                    )
            )
            ledOn = !ledOn

            //change the image once settings change to on
            if (ledOn) {
                findViewById<ImageButton>(R.id.lightToggleOn).
                        setBackgroundResource(R.drawable.toggle_light_on)
            } else {
                findViewById<ImageButton>(R.id.lightToggleOn).setBackgroundResource(R.drawable.toggle_light_off)
            }
            // Records the current landscape side and sets the latch to -1, so the next accepted
            // sensor reading re-latches and sets the preview rotation again.
            val display = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .defaultDisplay
            val rotation = display.rotation
            when (rotation) {
                Surface.ROTATION_90 -> {
                    startCameraViewRotation = Surface.ROTATION_90.toLong()
                    orientation = -1
                }
                Surface.ROTATION_270 -> {
                    startCameraViewRotation = Surface.ROTATION_270.toLong()
                    orientation = -1
                }
            }
        }
    }

    fun initiateGoToPhotoAlbumButton() {
        findViewById<ImageButton>(R.id.goToPhotoAlbumButton).setOnClickListener { v ->
            AnalyticsTrackers.trackEvent("Track-Event", "Clicked PhotoPreview", null)
            // Opens an activity by action string, so it resolves only through an intent filter
            // that declares this action.
            val intent = Intent("com.solvotor.pitchgauge.PhotoPreview.ViewPagerActivity")
            startActivity(intent)
        }

    }

    fun initiateLocationLongPressButton() {
        // Long press and tap on the same button are handled separately: the long press by
        // LocationLongPressListener, the tap below.
        findViewById<ImageButton>(R.id.locationToggleButton).setOnLongClickListener(LocationLongPressListener(this))

    }

    fun initiateLocationButton() {
        // Hides the button behind a spinner while the location is looked up; a denied permission
        // restores them in onRequestPermissionsResult.
        findViewById<ImageButton>(R.id.locationToggleButton).setOnClickListener { v ->
            findViewById<ProgressBar>(R.id.location_spinner).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.GONE

            var isPermissionHasBeenRequested = false
            AnalyticsTrackers.trackEvent("Track-Event", "getLocation", null)

            // Before API 23 permissions are granted at install, so only newer versions check and
            // request at runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Permission to record denied")
                    isPermissionHasBeenRequested = true

                    val permissions = arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION)

                    // The result arrives in onRequestPermissionsResult.
                    requestPermissions(permissions, LOCATION_CODE_PERMISSION)
                }
            }
            // Reached directly before API 23 or when the permission is already granted; otherwise
            // the lookup waits for the permission result.
            if (!isPermissionHasBeenRequested) {
                myLocation = MyLocation()
                myLocation.init(mContext, locationResult)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initiateSnapButton() {
        // Presses on the snap button go to SnapButtonTouchListener, which is given this activity.
        findViewById<ImageButton>(R.id.snapButton).setOnTouchListener(SnapButtonTouchListener(this))
    }


    /**
     * Initialized with the activity, before onCreate, and shared by both location start paths.
     */
    private var locationResult: MyLocation.LocationResult = LocationResultHandler(this)


    /**
     * Runs on the background handler thread with one capture's JPEG bytes and turns them into the
     * saved image.
     */
    inner class ImageSaver(data: ByteArray, file: File) : Runnable {

        private val mData: ByteArray
        // Inside ImageSaver, camera means the activity, not the Fotoapparat instance of the same
        // name.
        internal val camera: CameraNewAPI get() = this@CameraNewAPI
        // Read when the saver is created, so a later capture cannot change this one's rotation.
        private val mRotationDegrees = rotationDegrees
        // Becomes true only once the image has been compressed, flushed and closed; the saver
        // carries it to ImageSaverRunnable.
        internal var saved = false

        init {
            mData = data
            // ImageSaver has no file field of its own, so this assigns the activity's mFile.
            mFile = file

        }

        public override fun run() {
            val options = BitmapFactory.Options()
            // Halves each dimension while decoding: a 4000 x 3000 JPEG decodes to 2000 x 1500.
            options.inSampleSize = 2

            try {

                var outputBitmap = BitmapFactory.decodeByteArray(mData, 0, mData.size, options)
                val rotation = ExifController.getOrientation(mData)
                // Only a 180-degree capture gets a matrix; 0, 90 and 270 all take the plain
                // scaling path.
                val matrix = if (mRotationDegrees == 180) {
                    Matrix().apply {
                        postRotate(180f)
                    }
                } else {
                    null
                }
                // The matrix path rotates and then scales to the first child of previewStack; the
                // other path scales straight to the overlay's size with filtering. Either way the
                // photo ends up the size of a view, not the sensor.
                outputBitmap = if (matrix != null) {
                    val width = outputBitmap.width
                    val height = outputBitmap.height

                    // Scales by the ratio of the first child of previewStack to the decoded
                    // bitmap. With a 1920-wide bitmap and a 960-wide child, x is scaled by 0.5.
                    matrix.postScale(
                            findViewById<FrameLayout>(R.id.previewStack).getChildAt(0).width / width.toFloat(),
                            findViewById<FrameLayout>(R.id.previewStack).getChildAt(0).height / height.toFloat()
                    )

                    Bitmap.createBitmap(
                            outputBitmap,
                            0,
                            0,
                            width,
                            height,
                            matrix,
                            false
                    )
                } else {
                    Bitmap.createScaledBitmap(outputBitmap, findViewById<CameraOverlay>(R.id.cameraOverlay).width, findViewById<CameraOverlay>(R.id.cameraOverlay).height, true)
                }
                Runtime.getRuntime().gc()

                Log.d(TAG, "Final Bitmap Width: " + findViewById<CameraOverlay>(R.id.cameraOverlay).width)
                Log.d(TAG, "Final Bitmap Height: " + findViewById<CameraOverlay>(R.id.cameraOverlay).height)
                Log.d(TAG, "VISIBILITY: " + findViewById<CameraOverlay>(R.id.cameraOverlay).visibility)
                // A visible pitch overlay is always merged onto the photo.
                if (findViewById<CameraOverlay>(R.id.cameraOverlay).visibility == View.VISIBLE) {


                    outputBitmap = combineImages(viewToOverlay, outputBitmap)
                    Log.d("CAMERA_ACTIVITY", "OVERYLAY == ON")
                }
                if (findViewById<CameraOverlay>(R.id.cameraOverlay).visibility == View.GONE) {
                    // With the pitch overlay hidden, the overlay image is still merged when a
                    // location label has been set and a snapshot was taken.
                    if (findViewById<TextView>(R.id.locationTextLabel).text != "" && this@CameraNewAPI::viewToOverlay.isInitialized) {
                        outputBitmap = combineImages(viewToOverlay, outputBitmap)
                    }
                    Log.d("CAMERA_ACTIVITY", "OVERYLAY == OFF")
                }


                // The storage helper gets the context before it is asked about external storage.
                CameraPhoneStorageSystem.setmContext(mContext)
                var fos: FileOutputStream? = null
                // When external storage cannot be used nothing is written and saved stays false.
                if (CameraPhoneStorageSystem.canSaveOnExternalStorage()) {
                    try {

                        filePathToSave = CameraPhoneStorageSystem.returnImageNewNameForExternalMemory()
                        fos = FileOutputStream(filePathToSave)

                        Log.d(TAG, "Picture Saved: " + filePathToSave)
                        // Re-encodes at quality 100, so the file carries the scaled and merged
                        // bitmap, not the original capture.
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                        fos.close()

                        Log.d(TAG, "Picture Saved: " + filePathToSave)

                        AnalyticsTrackers.trackEvent("Track-Event", "Picture Saved on External", null)
                        // Set before the media scan, so a scan failure does not change the
                        // outcome.
                        saved = true

                        try {
                            // Asks the media scanner to index the new file;
                            // ImageSaverScanCompletedListener gets the callback.
                            MediaScannerConnection.scanFile(mContext, arrayOf(filePathToSave), null, ImageSaverScanCompletedListener)
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }

                    } catch (e: IOException) {
                        Toast.makeText(mContext, "Error: Problem Saving Image.. Please check device memory", Toast.LENGTH_SHORT).show()
                        Log.e("saving", "problem saving images", e)
                    } finally {
                        try {
                            // Closing an already closed FileOutputStream has no effect, so this
                            // runs after success as well as after an error.
                            fos?.close()
                        } catch (e: IOException) {
                            Log.e("saving", "problem closing image", e)
                        }
                    }

                }
            } catch (e: Exception) {
                Log.d(TAG, "ERROR: " + e.message)
            } finally {
                // Runs whether or not saving succeeded, so the UI-thread follow-up always happens
                // after each capture and says which it was.
                runOnUiThread(ImageSaverRunnable(this))
                Runtime.getRuntime().gc()

            }
        }
    }

    /**
     * Starts a single CameraBackground HandlerThread on first use and reuses it, so saves run one
     * at a time in posting order; after onDestroy clears it, a later read would start a new
     * thread.
     */
    private val backgroundHandler: Handler
        get() {
            if (mBackgroundHandler == null) {
                val thread = HandlerThread("CameraBackground")
                thread.start()
                mBackgroundHandler = Handler(thread.looper)
            }
            return mBackgroundHandler!!
        }

    internal fun takePicture() {
        // A null photo, from a failed capture, posts nothing, so no save or UI follow-up happens.
        camera.takePicture().toBitmap().whenAvailable { photo ->
            if (photo != null) {
                // Stored before the saver is created, because ImageSaver reads rotationDegrees
                // then.
                rotationDegrees = photo.rotationDegrees
                val stream = ByteArrayOutputStream()
                // The bitmap is compressed to JPEG at quality 100 here and decoded again by
                // ImageSaver.
                photo.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                val data = stream.toByteArray()

                backgroundHandler.post(ImageSaver(data, mFile))
            }
        }
    }

    /**
     * Renders the view as it is laid out into an ARGB_8888 bitmap of its own size; a view with
     * zero width or height makes createBitmap throw.
     */
    internal fun takeImage(v: View): Bitmap {
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        v.draw(c)

        return b
    }

    /**
     * Result has c's size: c is drawn first, then s at the top-left corner over it. s larger than
     * c is clipped; a 960 x 540 s on a 1920 x 1080 c covers only the top-left quarter, and
     * transparent pixels of s show c through.
     */
    fun combineImages(s: Bitmap, c: Bitmap): Bitmap {
        AnalyticsTrackers.trackEvent("Track-Event", "Combine Overlay", null)

        val cs = Bitmap.createBitmap(c.width, c.height, Bitmap.Config.ARGB_8888)

        val comboImage = Canvas(cs)

        comboImage.drawBitmap(c, 0f, 0f, null)
        comboImage.drawBitmap(s, 0f, 0f, null)

        return cs
    }

    internal fun startTimer() {
        timerStart = 2
        timer.start()
    }

    internal fun cancelTimer() {
        timer.cancel()

        AnalyticsTrackers.trackEvent("Track-Event", "Calibration Cancelled", null)
    }

    /**
     * Mixes 5% of each new reading into the filtered values, takes atan2 of their negatives as the
     * raw angle in radians, adds the calibration offset, and scales its tangent to rise per 12 of
     * run.
     */
    fun onSensorChanged(event: SensorEvent) {
        val sensor = event.sensor
        if (sensor.type == Sensor.TYPE_ACCELEROMETER) {
            accelerationX = (event.values[0] * kFilteringFactor) + (accelerationX * (1.0f - kFilteringFactor))
            accelerationY = (event.values[1] * kFilteringFactor) + (accelerationY * (1.0f - kFilteringFactor))
            currentRawReading = Math.atan2(-accelerationY, -accelerationX)
            // A calibrated angle of 0.3218 rad (18.43 degrees) has a tangent of 0.3333, giving a
            // rake of 4.0.
            val rake = Math.abs((Math.tan(calibratedAngleFromAngle(currentRawReading)) * 12).toFloat())

            //Ignore readings steeper than 40
            if (!(rake <= 40)) {
                // A rake over 40, an angle steeper than about 73.3 degrees, returns early, so both
                // the display and the orientation latch keep their last state.
                return
            }

            val formattedTextView = if (loadYesMetricOrNoStandardBoolKey()) {
                // Degrees are recovered from the rake: a rake of 4.0 gives atan(4 / 12) = 18.43,
                // shown as "18.4".
                val angle = Math.toDegrees(Math.atan((rake / 12).toDouble()).toFloat().toDouble()).toFloat()
                // String.format uses the default locale, so the decimal separator follows it, and
                // acceptPitchFromPopoutPitchGauge returns this text unchanged.
                String.format("%.1f", angle)

            } else {
                String.format("%.1f", rake)
            }

            //Adjust the display for landscape orientations

            val display = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .defaultDisplay
            val rotation = display.rotation
            when (rotation) {
                // The preview stack is set only when the display side differs from the latch, so
                // repeated readings on one side do not reapply it; whichever rotation the light
                // toggle recorded, it is set to 180 degrees.
                Surface.ROTATION_90 -> if (orientation != lanscapeLeft) {
                    orientation = lanscapeLeft

                    if (startCameraViewRotation == Surface.ROTATION_90.toLong()) {
                        findViewById<FrameLayout>(R.id.previewStack).rotation = 180f
                    } else {
                        findViewById<FrameLayout>(R.id.previewStack).rotation = 180f
                    }
                }
                Surface.ROTATION_270 -> if (orientation != lanscapeRight) {
                    orientation = lanscapeRight

                    if (startCameraViewRotation == Surface.ROTATION_270.toLong()) {
                        findViewById<FrameLayout>(R.id.previewStack).rotation = 180f
                    } else {
                        findViewById<FrameLayout>(R.id.previewStack).rotation = 180f
                    }
                }
            }



            // Updated on every accepted reading, after the orientation check.
            findViewById<TextView>(R.id.numbersView).text = formattedTextView
        }

    }

    /**
     * Returns the displayed pitch text under capturedPitch with result code 10, not RESULT_OK, and
     * closes the screen.
     */
    fun acceptPitchFromPopoutPitchGauge(v: View) {
        AnalyticsTrackers.trackEvent("Track-Event", "Pitch Gauge Widget-Camera ACCEPT", null)
        val intent = Intent()
        val tb = Bundle()
        tb.putString("capturedPitch", findViewById<TextView>(R.id.numbersView).text.toString())
        intent.putExtras(tb)
        this.setResult(10, intent)
        finish()
    }

    fun loadYesMetricOrNoStandardBoolKey(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Missing key gives false: rake per 12; true shows degrees.
        return prefs.getBoolean("yesMetricNoStandard", false)
    }

    /**
     * Overwrites currentRawReading with its argument and adds the offset; it reads preferences on
     * every sensor event.
     */
    fun calibratedAngleFromAngle(radians: Double): Double {
        currentRawReading = radians
        return currentRawReading + loadCalibrationOffsetKey()
    }

    /**
     * The offset is in radians, since it is added straight to the atan2 result.
     */
    fun loadCalibrationOffsetKey(): Float {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key gives an offset of 0.
        return prefs.getFloat("CalibrationOffsetKey", 0f)
    }

    /**
     * Accuracy changes are ignored.
     */
    fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    private inner class SampleFrameProcessor : FrameProcessor {
        override fun process(frame: Frame) {
        }
    }
}
