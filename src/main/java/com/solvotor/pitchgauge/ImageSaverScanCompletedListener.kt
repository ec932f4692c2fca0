package com.solvotor.pitchgauge

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

/**
 * Logs each saved photo the media scanner has indexed.
 */
object ImageSaverScanCompletedListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String, uri: Uri?) {
        Log.i("ExternalStorage", "Scanned $path:")
        Log.i("ExternalStorage", "-> uri=$uri")
    }
}
