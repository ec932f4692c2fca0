package com.commonsware.cwac.cam2;

import android.hardware.Camera;

/**
 * Stand-in for CWAC-Cam2's lens direction, as android.hardware.Camera numbers it.
 */
public enum Facing {
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK);

    final int cameraFacing;

    Facing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }
}
