/*
 * Runs the shared camera-screen tests against CameraNewAPI, giving its view ids and reaching the
 * Camera that sits under its Fotoapparat instance.
 */
package com.solvotor.pitchgauge;

import android.hardware.Camera;

import io.fotoapparat.Fotoapparat;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera jobs on CameraNewAPI (the Fotoapparat API, here handing on to android.hardware.Camera).
 */
public class CameraNewAPITest extends CameraScreenTestCase<CameraNewAPI> {

    @Override
    protected Class<CameraNewAPI> screen() {
        return CameraNewAPI.class;
    }

    @Override
    protected int[] ids() {
        // The ids must stay in the order of the base class's LABEL to ACCEPT constants.
        return new int[]{R.id.numbersView, R.id.cameraOverlay, R.id.toggle_slideout_menu, R.id.pitchViewToggle,
                R.id.lightToggleOn, R.id.goToPhotoAlbumButton, R.id.locationToggleButton, R.id.locationTextLabel,
                R.id.snapButton, R.id.popoutCameraWidgetAcceptButton};
    }

    @Test
    public void anUpsideDownPhotoIsTurnedAndFittedToThePreview() throws Exception {
        assertAnUpsideDownPhotoIsSavedAtThePreviewSize(R.id.previewStack);
    }

    @Override
    protected Camera camera(CameraNewAPI activity) {
        // Takes the screen's public Fotoapparat field, then reads that object's private "camera"
        // field by reflection.
        Fotoapparat fotoapparat = activity.camera;
        return ReflectionHelpers.getField(fotoapparat, "camera");
    }
}
