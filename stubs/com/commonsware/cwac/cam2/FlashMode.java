package com.commonsware.cwac.cam2;

import android.hardware.Camera;

/**
 * Stand-in for CWAC-Cam2's flash modes, as android.hardware.Camera names them.
 */
public enum FlashMode {
    OFF(Camera.Parameters.FLASH_MODE_OFF),
    TORCH(Camera.Parameters.FLASH_MODE_TORCH);

    final String parameter;

    FlashMode(String parameter) {
        this.parameter = parameter;
    }
}
