/*
 * The dialog edits the overlay label directly; both buttons end the same way, putting the location
 * button back in place of its spinner.
 */
package com.solvotor.pitchgauge

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A long press on the location button lets the user type the address or a comment shown on the
 * overlay, starting from the current label.
 */
class LocationLongPressListener(private val camera: CameraNewAPI) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val label = camera.findViewById<TextView>(R.id.locationTextLabel)
        val input = EditText(camera.mContext)
        // Prefilled with the current text, so OK with no edits keeps the label as it was.
        input.setText(label.text)
        AlertDialog.Builder(camera.mContext)
                .setTitle(R.string.Enter_Address_Or_Comment)
                .setView(input)
                .setPositiveButton(camera.getString(R.string.OK)) { dialog, _ ->
                    label.text = input.text.toString()
                    showLocationButton()
                    dialog.dismiss()
                }
                .setNegativeButton(camera.getString(R.string.CANCEL)) { dialog, _ ->
                    showLocationButton()
                    dialog.dismiss()
                }
                .show()
        // Returning true consumes the long press, so a plain click is not also delivered for it.
        return true
    }

    private fun showLocationButton() {
        camera.findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE
        camera.findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
    }
}
