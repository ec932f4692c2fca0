/*
 * setEngine keeps a camera id already set, or else picks one from the criteria, and posts
 * ControllerReadyEvent. setCameraViews then opens that camera, sets its picture size and starts
 * the preview, and reports the result in an OpenedEvent. takePicture needs the camera open, and
 * stop and destroy release it.
 */
package com.commonsware.cwac.cam2;

import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CWAC-Cam2's camera controller, handing on to android.hardware.Camera: it picks the
 * camera that the criteria ask for, opens it once it has a view to show the preview on, applies the
 * engine's flash choice, takes pictures as JPEG bytes and posts its events on
 * AbstractCameraActivity.BUS. Focus is left to the camera (FocusMode.OFF); only stills are taken.
 */
public class CameraController {
    private final ResultReceiver onError;
    private final boolean allowFlashChanges;
    private CameraEngine engine;
    private int currentCamera = -1;
    private int quality;
    private List<CameraView> cameraViews = new ArrayList<>();
    private Camera camera;

    /**
     * This stub ignores focusMode and forVideo, unlike CWAC-Cam2's controller, which applies the
     * focus mode and can record video.
     */
    public CameraController(FocusMode focusMode, ResultReceiver onError, boolean allowFlashChanges, boolean forVideo) {
        this.onError = onError;
        this.allowFlashChanges = allowFlashChanges;
    }

    /**
     * 1 or more takes the largest picture size the camera offers, 0 the smallest.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getCurrentCamera() {
        return currentCamera;
    }

    public void setCurrentCamera(int cameraId) {
        currentCamera = cameraId;
    }

    public void setEngine(CameraEngine engine, CameraSelectionCriteria criteria) {
        this.engine = engine;
        if (currentCamera < 0) {
            currentCamera = chooseCamera(criteria);
        }
        AbstractCameraActivity.BUS.post(new ControllerReadyEvent(this));
    }

    public CameraEngine getEngine() {
        return engine;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * The first view shows the preview; the camera opens now.
     */
    public void setCameraViews(List<CameraView> views) {
        cameraViews = new ArrayList<>(views);
        start();
    }

    public void start() {
        if (camera != null || cameraViews.isEmpty()) {
            return;
        }
        try {
            if (currentCamera < 0) {
                throw new IllegalStateException("No camera matches the selection criteria");
            }
            camera = Camera.open(currentCamera);
            Camera.Parameters parameters = camera.getParameters();
            String flashMode = engine.flashModeFor(parameters);
            if (allowFlashChanges && flashMode != null) {
                parameters.setFlashMode(flashMode);
            }
            Camera.Size pictureSize = null;
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                boolean larger = pictureSize == null || size.width * size.height > pictureSize.width * pictureSize.height;
                if (pictureSize == null || larger == (quality > 0)) {
                    pictureSize = size;
                }
            }
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            camera.setParameters(parameters);
            showPreview(cameraViews.get(0).getHolder());
            engine.log("opened camera " + currentCamera + ", flash " + flashMode);
            AbstractCameraActivity.BUS.post(new CameraEngine.OpenedEvent(null));
        } catch (Exception e) {
            camera = null;
            AbstractCameraActivity.BUS.post(new CameraEngine.OpenedEvent(e));
        }
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            engine.log("released camera " + currentCamera);
        }
    }

    public void destroy() {
        stop();
        cameraViews.clear();
    }

    public void postError(int errorCode, Exception e) {
        Bundle details = new Bundle();
        details.putString("exception", String.valueOf(e));
        onError.send(errorCode, details);
    }

    /**
     * The JPEG goes to the transaction's file, if it names one, and comes back in a
     * PictureTakenEvent; the preview then runs again.
     */
    public void takePicture(final PictureTransaction transaction) {
        if (camera == null) {
            throw new IllegalStateException("The camera is not open");
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] jpeg, Camera takenBy) {
                Exception failure = null;
                if (transaction.uri != null) {
                    String path = transaction.uri.getPath();
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        out.write(jpeg);
                        if (transaction.updateMediaStore) {
                            MediaScannerConnection.scanFile(transaction.context, new String[]{path}, null, null);
                        }
                    } catch (IOException e) {
                        failure = e;
                    }
                }
                takenBy.startPreview();
                AbstractCameraActivity.BUS.post(new CameraEngine.PictureTakenEvent(failure, new CameraEngine.ImageContext(jpeg)));
            }
        });
    }

    private int chooseCamera(CameraSelectionCriteria criteria) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == criteria.facing.cameraFacing) {
                return i;
            }
        }
        return count > 0 && !criteria.facingExactMatch ? 0 : -1;
    }

    private void showPreview(final SurfaceHolder holder) throws IOException {
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            return;
        }
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder created) {
                holder.removeCallback(this);
                try {
                    if (camera != null) {
                        showPreview(created);
                    }
                } catch (IOException e) {
                    postError(1, e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder changed, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder destroyed) {
            }
        });
    }

    public static class ControllerReadyEvent {
        private final CameraController controller;

        ControllerReadyEvent(CameraController controller) {
            this.controller = controller;
        }

        public boolean isEventForController(CameraController candidate) {
            return controller == candidate;
        }
    }
}
