package com.solvotor.pitchgauge

import android.arch.lifecycle.Lifecycle
import android.hardware.SensorManager
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast

/**
 * After a save, on the UI thread: the snap button comes back in place of the progress bar, "Saved"
 * or "Error" shows and the pitch readout resumes while the screen is started.
 */
class ImageSaverRunnable(private val saver: CameraNewAPI.ImageSaver) : Runnable {

    override fun run() {
        val camera = saver.camera
        camera.anyPicturesTaken = true
        camera.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        camera.findViewById<ImageButton>(R.id.snapButton).visibility = View.VISIBLE
        Toast.makeText(camera.mContext, if (saver.saved) camera.getString(R.string.SAVED) else "Error", Toast.LENGTH_SHORT).show()
        if (camera.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            camera.sensorManager.registerListener(camera.mSensorListener, camera.mSensor, SensorManager.SENSOR_DELAY_GAME)
        }
    }
}
