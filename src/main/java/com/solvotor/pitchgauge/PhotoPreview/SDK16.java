package com.solvotor.pitchgauge.PhotoPreview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * postOnAnimation exists only from API 16; check the version before calling.
 */
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, java.lang.Runnable r) {
        view.postOnAnimation(r);
    }

}
