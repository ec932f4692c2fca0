package com.solvotor.pitchgauge;

import android.hardware.Camera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera jobs on CameraActivity (the CWAC-Cam2 API, here handing on to android.hardware.Camera).
 */
public class CameraActivityTest extends CameraScreenTestCase<CameraActivity> {

    private ActivityController<CameraActivity> controller;

    @Override
    protected Class<CameraActivity> screen() {
        return CameraActivity.class;
    }

    @Override
    protected CameraActivity start(android.content.Intent intent) {
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        return controller.get();
    }

    @org.junit.After
    public void leaveTheEventBus() {
        if (controller != null) {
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
        return ReflectionHelpers.getField(activity.getController(), "camera");
    }

    @Test
    public void backHandsBackNoPitch() {
        CameraActivity camera = start(null);
        camera.onBackPressed();
        assertEquals(0f, shadowOf(camera).getResultIntent().getFloatExtra("capturedPitch", -1), 0);
    }
}
