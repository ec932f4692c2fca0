/*
 * Stand-in for Fotoapparat's preview view: a surface that shows the preview of the camera it is
 * given, as soon as the surface exists.
 */
package io.fotoapparat.view

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

class CameraView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback {

    internal var camera: Camera? = null
        set(value) {
            field = value
            showPreview()
        }

    init {
        holder.addCallback(this)
    }

    private fun showPreview() {
        val shown = camera ?: return
        if (holder.surface?.isValid == true) {
            shown.setPreviewDisplay(holder)
            shown.startPreview()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) = showPreview()

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
}
