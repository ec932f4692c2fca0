package com.solvotor.pitchgauge;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/**
 * SurfaceView that opens the first back-facing camera and shows its preview. Many paths
 * dereference camera, which stays null when no back camera exists or opening it failed.
 */
public class CameraPreviewSurface extends SurfaceView implements
		SurfaceHolder.Callback {

	private static final float OPTIMAL_IMAGE_RATIO = 16.0f / 9.0f; //1.77
	private static final float SUBOPTIMAL_IMAGE_RATIO = 4.0f / 3.0f; //1.33
	private static final float MIN_IMAGE_WIDTH = 800.0f;

	private SurfaceHolder holder;
	private Camera camera;
	private Camera.CameraInfo cameraInfo;
	private int cameraId;
	private Camera.Size previewSize;
	private Camera.Size pictureSize;
	boolean surfaceCreated = false;

	public CameraPreviewSurface(Context context) {
		super(context);
		initialize();
	}

	public CameraPreviewSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public CameraPreviewSurface(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public void startPreview() {

		try {
			// The preview needs the surface to exist. The camera is reopened here because
			// stopPreview releases it.
			if (surfaceCreated) {
				if (camera == null) {
					initialize();
				}
				if (camera != null) {
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Releasing lets other apps open the camera; startPreview reopens it through initialize.
	 */
	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Expects a Surface.ROTATION_* value; any other value is treated as 0 degrees. The same angle
	 * drives both the on-screen preview and the rotation recorded for captured pictures. Requires
	 * an open camera.
	 */
	public void setCameraOrientation(int orientation) {
		int degrees = 0;
		switch (orientation) {
		case Surface.ROTATION_0: {
			degrees = 0;
			break;
		}
		case Surface.ROTATION_90: {
			degrees = 90;
			break;
		}
		case Surface.ROTATION_180: {
			degrees = 180;
			break;
		}
		case Surface.ROTATION_270: {
			degrees = 270;
			break;
		}
		}

		// Adding 360 keeps the value non-negative before the modulo. Sensor orientation 90 at
		// ROTATION_90 gives (90 - 90 + 360) % 360 = 0; at ROTATION_270 it gives (90 - 270 + 360) %
		// 360 = 180.
		int newCameraOrientation = (cameraInfo.orientation - degrees + 360)
				% 360;

		camera.setDisplayOrientation(newCameraOrientation);
	    Camera.Parameters params = camera.getParameters();
	    params.setRotation(newCameraOrientation);
	    camera.setParameters(params);
	}

	public void takePicture(final Camera.PictureCallback jpegCallback) {

		final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
			}
		};

		// The picture is taken once autofocus ends, whether or not it found focus, so jpegCallback
		// is always called.
		camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				camera.takePicture(shutterCallback, null, jpegCallback);
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// If your preview can change or rotate, take care of those events here.
		// Make sure to stop the preview before resizing or reformatting it.

		if (holder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			// surfaceChanged can arrive while no preview is running, so a failure here is
			// expected.
			camera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		// set preview size and make any resize, rotate or
		// reformatting changes here

		// start preview with new settings
		try {
			// previewSize is only set in onMeasure; before the first measure the preview restarts
			// with the camera's current parameters.
			if (previewSize != null) {
	            Camera.Parameters parameters = camera.getParameters();
	            
				parameters.setPreviewSize(previewSize.width,
						previewSize.height);
	            
				parameters.setPictureSize(pictureSize.width,
						pictureSize.height);
	            
				camera.setParameters(parameters);

				requestLayout();
			}
			
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e){
            // ignore: the preview could not be started
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (camera != null) {

			final int w_border_pad = 0;
			final int h_border_pad = 0;

			int measured_width = MeasureSpec.getSize(widthMeasureSpec);
			int measured_height = MeasureSpec.getSize(heightMeasureSpec);

			boolean portraitMode = false;

			// Swaps so width is always the longer side, matching the width/height ratios (16:9,
			// 4:3) the size search compares against.
			if (measured_height > measured_width) {
				portraitMode = true;
				int swap = measured_height;
				measured_height = measured_width;
				measured_width = swap;
			}

			Camera.Parameters parameters = camera.getParameters();

			List<Camera.Size> previewSizes = parameters
					.getSupportedPreviewSizes();
			List<Camera.Size> pictureSizes = parameters
					.getSupportedPictureSizes();

			// Preview size should be an optimal size, but if none is found, we'll settle for suboptimal.
			previewSize = getOptimalPreviewSize(previewSizes, measured_width,
					measured_height);

			// Picture size should match the preview ratio but be as close to MIN_IMAGE_WIDTH as possible.
			pictureSize = getOptimalPictureSize(pictureSizes, measured_height);

			// Preview sizes are landscape, so height and width are swapped to build a portrait
			// layout; landscape mode swaps them back below.
			int match_layout_width = previewSize.height;
			int match_layout_height = previewSize.width;

			// prefer full width.  Height maintains aspect ratio.
			if (previewSize.height > measured_height) {
				match_layout_width = measured_height - h_border_pad;
				// The preview's long side shrinks by the same proportion as its short side. With a
				// 1920x1080 preview and a measured height of 720, the layout height is 1280.
				float proportion = (float) measured_height / previewSize.height;
				match_layout_height = Math.round(previewSize.width * proportion) - w_border_pad;
			}

			// resize to the aspect ratio of the image size, given the above constraints ..
			if (portraitMode) {
				setMeasuredDimension(match_layout_width, match_layout_height);
			} else {
				setMeasuredDimension(match_layout_height, match_layout_width);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Initializes the camera and holder to begin the preview.
	 */
	private void initialize() {
		// Open the camera.
		camera = getBackCamera();

		if (camera != null) {

			cameraInfo = new Camera.CameraInfo();

			// Get the holder and set this class as the callback, so we can get camera data here.
			holder = getHolder();
			holder.addCallback(this);

			Camera.getCameraInfo(cameraId, cameraInfo);
		}
	}

	/**
	 * Choose the preview size that is the best fit for the project. 1) Look for a 16:9 ratio with the height closest to the given height. 2) Fall
	 * back to 4:3 ratio. 3) Otherwise return null.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		// First try optimal
		Camera.Size result = getOptimalSize(sizes, h, OPTIMAL_IMAGE_RATIO);
		if (result == null) {
			result = getOptimalSize(sizes, h, SUBOPTIMAL_IMAGE_RATIO);
		}

		return result;
	}

	/**
	 * Among sizes within 0.1 of targetRatio, keeps the one whose height is closest to h; on ties
	 * the first is kept. For a 16:9 target (1.778), 1280x720 qualifies and 800x600 (1.333) does
	 * not. Returns null if no size qualifies.
	 */
	private Camera.Size getOptimalSize(List<Camera.Size> sizes, int h, float targetRatio) {
		final double ASPECT_TOLERANCE = 0.1;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			double hdiff = Math.abs(size.height - h);

			if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE) {
				if (hdiff < minDiff) {
					optimalSize = size;
					minDiff = hdiff;
				}
			}
		}
		
		return optimalSize;
	}

	/**
	 * Chooses a picture size with a ratio close to the preview ratio and at least the minimum width.  If none is found, we choose the widest size.
	 */
	private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, int h) {
		final double ASPECT_TOLERANCE = 0.1;
		// Requires previewSize to be set first, which is why it is chosen before the picture size.
		double targetRatio = (double) previewSize.width / previewSize.height;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		for (Camera.Size size : sizes) {
			// Narrower sizes are skipped only in the ratio pass. The widest-size fallback below
			// still considers every size.
			if (size.width < MIN_IMAGE_WIDTH) {
				continue;
			}
			double ratio = (double) size.width / size.height;
			// This value can be negative, and the smallest wins. Heights 720 and 1080 give -80 and
			// 280, so 720 is picked.
			double hdiff = size.height - MIN_IMAGE_WIDTH;

			if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE) {
				if (hdiff < minDiff) {
					optimalSize = size;
					minDiff = hdiff;
				}
			}

		}

		// No matching size with the preview aspect ratio was found. Fall back to the widest size.
		if (optimalSize == null) {
			// Returns null only when the list is empty.
			double maxWidth = 0;
			for (Camera.Size size : sizes) {
				if (size.width > maxWidth) {
					maxWidth = size.width;
					optimalSize = size;
				}
			}
		}

		return optimalSize;
	}

	/**
	 * Records the index of the opened camera in cameraId, which initialize needs for
	 * getCameraInfo. Returns null when no back camera exists or opening throws.
	 */
	private Camera getBackCamera() {
		Camera camera = null;
		try {
			int numberOfCameras = Camera.getNumberOfCameras();

			for (int i = 0; i < numberOfCameras; i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					camera = Camera.open(i);
					cameraId = i;
					break;
				}
			}

		} catch (Exception e) {
			Toast.makeText(this.getContext(), "Could not open camera.", Toast.LENGTH_LONG).show();
			Log.d("MCOApp", "Exception while opening camera " + e.getMessage());
		}

		return camera;
	}

}
