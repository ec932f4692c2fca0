/*
 * Forwards Android sensor callbacks to a CameraNewAPI instance, locking on the listener so sensor
 * changes are passed on one at a time.
 */
package com.solvotor.pitchgauge

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

class MySensorListener : SensorEventListener {
    /**
     * Assign this before registering the listener, or the first callback throws because the
     * lateinit property is still unset.
     */
    lateinit var sensorListener: CameraNewAPI

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        sensorListener.onAccuracyChanged(sensor, accuracy)
    }

    override fun onSensorChanged(event: SensorEvent) {
        synchronized(this) {
            sensorListener.onSensorChanged(event)
        }
    }
}
