package com.commonsware.cwac.cam2;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for CWAC-Cam2's camera activity; only its event bus is used, on which the controller
 * posts its events.
 */
public abstract class AbstractCameraActivity {
    public static final EventBus BUS = new EventBus();
}
