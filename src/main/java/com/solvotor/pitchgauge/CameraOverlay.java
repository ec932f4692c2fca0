package com.solvotor.pitchgauge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layer over the camera preview that holds the pitch and address labels. The camera screens
 * capture it and draw it onto each photo.
 */
public class CameraOverlay extends RelativeLayout {

    public CameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
