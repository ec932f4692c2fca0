/*
 * Drives the shutter button on the camera screen. Pressing starts the camera's timer, and moving
 * outside or cancelling the gesture stops it. Releasing starts the capture: sensor updates stop,
 * the button is swapped for a progress bar, and a fading flash plays whose end is handled by
 * FlashAnimationListener. The overlay is snapshotted when it is visible, and takePicture is called
 * last.
 */
package com.solvotor.pitchgauge

import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

class SnapButtonTouchListener(internal val camera: CameraNewAPI) : View.OnTouchListener {

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> camera.startTimer()
            MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_CANCEL -> camera.cancelTimer()
            MotionEvent.ACTION_UP -> {
                camera.cancelTimer()
                // From release onward the camera's sensor listener gets no more events, so
                // whatever it holds stays as it was at the moment of the shot.
                camera.sensorManager.unregisterListener(camera.mSensorListener)
                val snapButton = camera.findViewById<ImageButton>(R.id.snapButton)
                snapButton.visibility = View.GONE
                val pb = camera.findViewById<ProgressBar>(R.id.progressBar)
                pb.visibility = View.VISIBLE
                val flashView: ImageView = camera.findViewById(R.id.flashView)
                // imageAlpha ranges from 0 to 255, so 1 makes the flash view almost fully
                // transparent when the fade animation starts.
                flashView.imageAlpha = 1
                flashView.visibility = View.VISIBLE

                val fadeInAnimation = AnimationUtils.loadAnimation(camera.mContext, R.anim.fadingflashview)
                fadeInAnimation.setAnimationListener(FlashAnimationListener(this))
                camera.findViewById<ImageView>(R.id.flashView).startAnimation(fadeInAnimation)
                if (camera.findViewById<CameraOverlay>(R.id.cameraOverlay).visibility == View.VISIBLE) {
                    // The overlay is rendered into viewToOverlay before takePicture is called.
                    camera.viewToOverlay = camera.takeImage(camera.findViewById(R.id.cameraOverlay))
                    AnalyticsTrackers.trackEvent("Track-Event", "Snap With Overlay", null)
                } else {
                    AnalyticsTrackers.trackEvent("Track-Event", "Snap With Without", null)
                }
                snapButton.visibility = View.GONE
                pb.visibility = View.VISIBLE
                camera.takePicture()
            }

        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false

    }
}
