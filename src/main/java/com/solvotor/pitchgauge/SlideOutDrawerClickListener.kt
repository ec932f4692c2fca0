/*
 * On each click the open flag flips, is saved and tracked, then the arrow's turn starts and its
 * start begins the menu slide, so both run for the same duration. When the slide ends its
 * animation is cleared and the right margin set, so the menu stays where the slide left it.
 */
package com.solvotor.pitchgauge

import android.preference.PreferenceManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageButton
import android.widget.RelativeLayout

/**
 * Opens or closes the camera's slide-out menu: the arrow turns half a turn while the menu slides,
 * then the menu's margin holds the new position. The state is saved so the next start restores it;
 * a click while blockAnimation is set moves at once.
 */
class SlideOutDrawerClickListener(private val camera: CameraNewAPI) : View.OnClickListener {

    override fun onClick(view: View) {
        val menu = camera.findViewById<SlidingCameraMenu>(R.id.slidingCameraMenu)
        val toggle = camera.findViewById<ImageButton>(R.id.toggle_slideout_menu)
        var duration = 300L
        // The flag is cleared here, so only the one click after it is set moves without animation.
        if (camera.blockAnimation) {
            camera.blockAnimation = false
            duration = 0L
        }
        val opening = !camera.isCameraMenuShowing
        camera.isCameraMenuShowing = opening
        PreferenceManager.getDefaultSharedPreferences(camera.mContext).edit()
                .putBoolean("shouldSlideOutMenuBeClosed", !opening).apply()
        AnalyticsTrackers.trackEvent("Track-Event", if (opening) "CameraSlideOutMenu-Open" else "CameraSlideOutMenu-Close", null)

        // Closed, only the toggle's width plus twice its x offset stays on screen.
        val visibleStrip = toggle.measuredWidth + toggle.x * 2
        val slideTo = if (opening) visibleStrip - menu.measuredWidth else menu.measuredWidth - visibleStrip
        // Pivots at the toggle's centre, so it turns in place.
        val turn = RotateAnimation(0f, if (opening) -180f else 180f, toggle.measuredWidth / 2f, toggle.measuredHeight / 2f)
        turn.duration = duration
        turn.isFillEnabled = true
        turn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                val slide = TranslateAnimation(0f, slideTo, 0f, 0f)
                slide.duration = duration
                // No fill: the slide does not hold its end position; the margin set in
                // onAnimationEnd does.
                slide.isFillEnabled = false
                slide.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        menu.clearAnimation()
                        val params = menu.layoutParams as RelativeLayout.LayoutParams
                        params.rightMargin = if (opening) camera.dpToPixel(-3)
                        else -camera.slidingCameraMenuWidth + toggle.measuredWidth + (toggle.x * 2).toInt()
                        menu.layoutParams = params
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                menu.startAnimation(slide)
            }

            override fun onAnimationEnd(animation: Animation) {
                // The icon is swapped to match the new state only once the turn is done.
                toggle.setBackgroundResource(if (opening) R.drawable.slideout_arrow_icon_close else R.drawable.slideout_arrow_icon)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        toggle.startAnimation(turn)
    }
}
