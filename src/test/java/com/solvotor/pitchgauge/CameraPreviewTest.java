package com.solvotor.pitchgauge;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera jobs on CameraPreview (android.hardware.Camera); the next preview frame is the photo.
 */
public class CameraPreviewTest extends CameraScreenTestCase<CameraPreview> {

    @Override
    protected Class<CameraPreview> screen() {
        return CameraPreview.class;
    }

    @Override
    protected int[] ids() {
        return new int[]{R.id.cameralabel, R.id.camera_overlay, R.id.toggle_slideout_menu, R.id.pitch_view_toggle,
                R.id.light_toggle_on, R.id.photo_album_button, R.id.location_toggle, R.id.locationlabel,
                R.id.cameraCaptureButton, R.id.popout_camera_widget_accept_button};
    }

    @Override
    protected Camera camera(CameraPreview activity) {
        return ReflectionHelpers.getField(activity, "camera");
    }

    /**
     * The surface appears, then the next preview frame comes. The camera previews in JPEG here:
     * Robolectric's legacy graphics cannot draw the RGB_565 bitmaps of the YUV branch.
     */
    @Override
    protected void deliverFrame(CameraPreview activity) {
        camera(activity).getParameters().setPreviewFormat(ImageFormat.JPEG);
        activity.surfaceCallback.surfaceChanged(null, 0, 640, 480);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, frame);
        shadowOf(camera(activity)).invokePreviewCallback(frame.toByteArray());
    }

    @Test
    public void backHandsBackNoPitch() {
        CameraPreview camera = Robolectric.buildActivity(CameraPreview.class).setup().get();
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        assertEquals(0f, shadowOf(camera).getResultIntent().getFloatExtra("capturedPitch", -1), 0);
    }
}
