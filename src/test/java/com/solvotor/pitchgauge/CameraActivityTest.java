/*
 * Runs the shared camera-screen tests against CameraActivity by giving the base class its activity
 * class, its ten view ids and a reflective path to the open android.hardware.Camera. Its own start
 * keeps each ActivityController so that every screen opened through it can be torn down after the
 * test. The two extra tests cover a snap made without camera permission and the pitch that a back
 * press returns.
 */
package com.solvotor.pitchgauge;

import android.content.Intent;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera jobs on CameraActivity (the CWAC-Cam2 API, here handing on to android.hardware.Camera).
 */
public class CameraActivityTest extends CameraScreenTestCase<CameraActivity> {

    /**
     * Holds the controllers in the order start created them. The teardown walks only this list, so
     * a screen built any other way is not torn down.
     */
    private final List<ActivityController<CameraActivity>> started = new ArrayList<>();

    @Override
    protected Class<CameraActivity> screen() {
        return CameraActivity.class;
    }

    /**
     * Replaces the base start, which drops the controller after setup. Without the kept controller
     * the screen could not be destroyed at the end of the test.
     */
    @Override
    protected CameraActivity start(Intent intent) {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Each screen leaves the static event bus, so no later test's events reach it. */
    @After
    public void leaveTheEventBus() {
        for (ActivityController<CameraActivity> controller : started) {
            // The lifecycle has to run in this order. Destroying a screen that was never paused or
            // stopped would skip the callbacks in between.
            controller.pause().stop().destroy();
        }
    }

    @Override
    protected int[] ids() {
        return new int[]{R.id.cameralabel2, R.id.camera_overlay2, R.id.toggle_slideout_menu2, R.id.pitch_view_toggle_2,
                R.id.light_toggle_on2, R.id.photo_album_button2, R.id.location_toggle2, R.id.locationlabel2,
                R.id.cameraCaptureButton, R.id.popout_camera_widget_accept_button};
    }

    @Override
    protected Camera camera(CameraActivity activity) {
        // Reads the private field "camera" by reflection from the object getController returns.
        // Renaming that field breaks every inherited test that touches the flash.
        return ReflectionHelpers.getField(activity.getController(), "camera");
    }

    @Test
    public void withoutTheCameraASnapGivesTheSnapButtonBack() {
        // The permission is denied before start, so the screen opens with no camera. A press and
        // release of snap must still bring the button back, and the activity must stay a sensor
        // listener.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        CameraActivity camera = start(null);
        touch(view(camera, SNAP), MotionEvent.ACTION_DOWN);
        touch(view(camera, SNAP), MotionEvent.ACTION_UP);
        assertTrue(view(camera, SNAP).isShown());
        assertTrue(shadowOf((SensorManager) camera.getSystemService(Context.SENSOR_SERVICE)).hasListener(camera));
    }

    @Test
    public void anUpsideDownPhotoIsTurnedAndFittedToThePreview() throws Exception {
        assertAnUpsideDownPhotoIsSavedAtThePreviewSize(R.id.cwac_cam2_preview_stack);
    }

    @Test
    public void backHandsBackNoPitch() {
        CameraActivity camera = start(null);
        camera.onBackPressed();
        // The default of -1 tells a missing extra apart from one set to 0. The assertion passes
        // only if 0 was actually put under "capturedPitch".
        assertEquals(0f, shadowOf(camera).getResultIntent().getFloatExtra("capturedPitch", -1), 0);
    }
}
