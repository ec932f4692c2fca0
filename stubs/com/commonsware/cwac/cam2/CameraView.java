package com.commonsware.cwac.cam2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for CWAC-Cam2's preview view: the surface the controller shows the camera preview on.
 */
public class CameraView extends SurfaceView {
    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
