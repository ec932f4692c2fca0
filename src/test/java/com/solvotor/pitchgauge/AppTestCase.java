package com.solvotor.pitchgauge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the screen tests: an accelerometer on the device, and the app's static state,
 * which outlives each test's Application, cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void resetStaticState() {
        ReflectionHelpers.setStaticField(AnalyticsTrackers.class, "mFirebaseAnalytics", null);
        FlurryAgent.events.clear();
        Answers.getInstance().events.clear();
    }

    /**
     * Holds the phone still at the given roof pitch (rise per 12) and sends one accelerometer
     * reading; the screens' low-pass filter keeps the direction of the first reading.
     */
    protected static void tiltTo(Activity activity, double risePer12) {
        double angle = Math.atan(risePer12 / 12);
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer)
                .setValues(new float[]{(float) (-9.81 * Math.cos(angle)), (float) (-9.81 * Math.sin(angle)), 0})
                .build());
    }

    /** True while anything of the activity still listens to its sensor manager. */
    protected static boolean listensToSensors(Activity activity) {
        return !shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty();
    }

    protected static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
