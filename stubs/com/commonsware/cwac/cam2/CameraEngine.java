package com.commonsware.cwac.cam2;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for CWAC-Cam2's camera engine. Whichever engine is asked for, this one hands on to
 * android.hardware.Camera; it keeps the flash modes wanted, in order of preference, and the events
 * the controller posts.
 */
public class CameraEngine {
    public enum ID {
        CAMERA2
    }

    private boolean debug;
    private List<FlashMode> preferredFlashModes = Collections.singletonList(FlashMode.OFF);

    public static CameraEngine buildInstance(Context context, ID id) {
        return new CameraEngine();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setPreferredFlashModes(List<FlashMode> flashModes) {
        preferredFlashModes = new ArrayList<>(flashModes);
    }

    /**
     * The first wanted flash mode that the camera offers, or null when it offers none of them.
     */
    String flashModeFor(Camera.Parameters parameters) {
        List<String> supported = parameters.getSupportedFlashModes();
        for (FlashMode mode : preferredFlashModes) {
            if (supported != null && supported.contains(mode.parameter)) {
                return mode.parameter;
            }
        }
        return null;
    }

    void log(String message) {
        if (debug) {
            Log.d("CameraEngine", message);
        }
    }

    public static class OpenedEvent {
        public final Exception exception;

        OpenedEvent(Exception exception) {
            this.exception = exception;
        }
    }

    public static class PictureTakenEvent {
        public final Exception exception;
        private final ImageContext imageContext;

        PictureTakenEvent(Exception exception, ImageContext imageContext) {
            this.exception = exception;
            this.imageContext = imageContext;
        }

        public ImageContext getImageContext() {
            return imageContext;
        }
    }

    public static class ImageContext {
        private final byte[] jpeg;

        ImageContext(byte[] jpeg) {
            this.jpeg = jpeg;
        }

        public byte[] getJpeg() {
            return jpeg;
        }
    }
}
