package com.commonsware.cwac.cam2;

/**
 * Stand-in for CWAC-Cam2's focus modes; OFF leaves the camera's focus as it is.
 */
public enum FocusMode {
    OFF
}
