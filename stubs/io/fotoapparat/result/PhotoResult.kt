/*
 * Stand-in for Fotoapparat's pending photo: the picture the camera takes, decoded to a bitmap and
 * handed over on the main thread with the rotation that turns it upright, or null when none came.
 */
package io.fotoapparat.result

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper

class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)

class PhotoResult internal constructor() {
    private var jpeg: ByteArray? = null
    private var rotationDegrees = 0
    private var taken = false
    private var callback: ((BitmapPhoto?) -> Unit)? = null

    fun toBitmap(): PhotoResult = this

    fun whenAvailable(callback: (BitmapPhoto?) -> Unit) {
        this.callback = callback
        deliver()
    }

    internal fun complete(jpeg: ByteArray?, rotationDegrees: Int) {
        this.jpeg = jpeg
        this.rotationDegrees = rotationDegrees
        taken = true
        deliver()
    }

    private fun deliver() {
        val receiver = callback ?: return
        if (!taken) return
        callback = null
        val bitmap = jpeg?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        Handler(Looper.getMainLooper()).post { receiver(bitmap?.let { BitmapPhoto(it, rotationDegrees) }) }
    }
}
