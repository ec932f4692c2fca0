/*
 * Forwards a runnable to View.postOnAnimation, so it runs on the view's next animation frame.
 */
package com.solvotor.pitchgauge.PhotoPreview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, java.lang.Runnable r) {
        view.postOnAnimation(r);
    }

}
