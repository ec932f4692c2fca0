/*
 * Reaches the camera screen through the snap button's touch listener and acts only when the fade
 * ends; start and repeat do nothing.
 */
package com.solvotor.pitchgauge

import android.view.View
import android.view.animation.Animation
import android.widget.ImageView

/**
 * Hides the snap's flash view when its fade ends.
 */
class FlashAnimationListener(private val touchListener: SnapButtonTouchListener) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        // GONE also frees the view's layout space.
        touchListener.camera.findViewById<ImageView>(R.id.flashView).visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
