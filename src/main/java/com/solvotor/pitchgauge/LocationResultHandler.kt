/*
 * Turns a location fix into a user-chosen address label on the camera screen. The fix is first
 * saved as strings in the default shared preferences and then reverse-geocoded. The resulting
 * addresses, plus a final manual-entry choice, fill a single-choice dialog, and picking the manual
 * choice opens a text-entry dialog prefilled with the first address. A geocoding IOException goes
 * straight to a text-entry dialog. Every path, including a null fix, hides the location spinner
 * and shows the location toggle button, all through views looked up on the camera screen.
 */
package com.solvotor.pitchgauge

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import java.io.IOException
import java.util.Locale

/**
 * Location callback that keeps the camera screen so it can reach its context, string resources,
 * log tag and views.
 */
class LocationResultHandler(private val camera: CameraNewAPI) : MyLocation.LocationResult() {

    /**
     * A null location skips preferences, geocoding and dialogs and only restores the spinner and
     * the toggle button.
     */
    override fun gotLocation(location: Location?) {
        //Got the location!
        if (location != null) {
            // Each value is stored as a string under a fixed key, so readers must parse it back.
            // commit() writes synchronously, so the values are saved before geocoding starts.
            val myPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(camera.mContext)
            val editor: SharedPreferences.Editor = myPrefs.edit()
            editor.putString("latitude", location.latitude.toString())
            editor.putString("longitude", location.longitude.toString())
            editor.putString("accuracy", location.accuracy.toString())
            editor.putString("altitude", location.altitude.toString())
            editor.putString("bearing", location.bearing.toString())
            editor.putString("provider", location.provider)
            editor.commit()
            var address: List<Address>? = null
            var finalAddressString1 = ""
            var strings = arrayOfNulls<CharSequence>(0)
            val geocoder = Geocoder(camera.mContext, Locale.getDefault())
            try {
                // Requests at most one result. This call blocks, and it throws IOException when
                // the geocoding service cannot be reached. No answer counts as no address.
                address = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                if (address != null) {
                    // One slot per address plus one extra for the manual-entry choice. With one
                    // result the array becomes [address text, Manual].
                    strings = arrayOfNulls<CharSequence>(address.size + 1)
                } else address = emptyList()
                if (address.isNotEmpty()) {
                    for (i in address.indices) {
                        val add = address[i]
                        val addressPlusSpace = StringBuilder()
                        // maxAddressLineIndex is -1 when an address has no lines. The loop then
                        // runs zero times and leaves the text empty, which triggers the fallback
                        // below.
                        for (k in 0 until add.maxAddressLineIndex + 1) {
                            if (add.getAddressLine(k) != null) {
                                addressPlusSpace.append(add.getAddressLine(k)).append(" ")
                            }
                        }
                        var finalAddressString: CharSequence = addressPlusSpace
                        strings[i] = finalAddressString
                        if (finalAddressString.isEmpty()) {
                            val addressLine1 = add.getAddressLine(0)
                            val locality = add.locality
                            val adminArea = add.adminArea
                            val zipcode = add.postalCode
                            finalAddressString = ""
                            finalAddressString1 = ""
                            if (addressLine1 != null) {
                                finalAddressString = addressLine1
                                finalAddressString1 = addressLine1
                            }
                            if (locality != null) {
                                finalAddressString1 = finalAddressString1 + " " + locality
                                if (adminArea != null) {
                                    finalAddressString1 = "$finalAddressString1, $adminArea"
                                }
                            } else if (adminArea != null) {
                                finalAddressString1 = finalAddressString1 + " " + adminArea
                            }
                            if (addressLine1 != null) {
                                finalAddressString1 = finalAddressString1 + " " + zipcode
                            }
                            Log.d(camera.TAG, "finalAddressString1: $finalAddressString")
                            strings[i] = finalAddressString1
                        }
                        // On the last address the manual-entry label fills the extra slot, so its
                        // index always equals address.size.
                        if (i == address.size - 1) {
                            strings[address.size] = camera.getString(R.string.Manual)
                        }
                    }
                    val builder: AlertDialog.Builder = AlertDialog.Builder(camera.mContext)
                    builder.setTitle(camera.getString(R.string.Current_Location))

                    // A val copy is needed because the nullable var address cannot be smart cast
                    // inside the listener object.
                    val addressInner = address
                    // Item 0 starts checked. Any tap fires this listener at once, since the dialog
                    // has no confirm button.
                    builder.setSingleChoiceItems(strings, 0, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, item: Int) {
                            // The manual choice sits at index address.size, for example index 1
                            // when one address came back. Any other tap shows strings[0]; because
                            // at most one result is requested, index 0 is the only address choice.
                            if (item == addressInner.size) {
                                dialog.dismiss()
                                val alert: AlertDialog.Builder = AlertDialog.Builder(camera.mContext)

                                alert.setTitle(R.string.Enter_Address_Or_Comment)

                                // Set an EditText view to get user input
                                val input: EditText = EditText(camera.mContext)
                                alert.setView(input)
                                // Prefills the entry with the first address text so it can be
                                // edited rather than typed from scratch.
                                input.setText(strings[0], TextView.BufferType.NORMAL)
                                alert.setPositiveButton(camera.getString(R.string.OK), object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, whichButton: Int) {
                                        camera.findViewById<TextView>(R.id.locationTextLabel).text = input.text.toString()
                                        // textAlignment exists only from API 17 (JELLY_BEAN_MR1),
                                        // so older devices keep the default alignment.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            camera.findViewById<TextView>(R.id.locationTextLabel).textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                                        }
                                        camera.findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE
                                        camera.findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
                                    }
                                })
                                alert.setNegativeButton(camera.getString(R.string.CANCEL), object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, whichButton: Int) {
                                        // Canceled.
                                        camera.findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE
                                        camera.findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
                                    }
                                })
                                alert.show()

                            } else {
                                // where we set which location they chose
                                camera.findViewById<TextView>(R.id.locationTextLabel).text = strings[0]
                                camera.findViewById<TextView>(R.id.locationTextLabel).visibility = View.VISIBLE
                                camera.findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE
                                camera.findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
                                dialog.dismiss()
                            }
                        }
                    })
                    // The spinner and toggle are restored as soon as the dialog is built, before
                    // any choice is made. Dismissing the dialog without picking anything therefore
                    // still leaves the toggle usable.
                    camera.findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE
                    camera.findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
                    val alert = builder.create()
                    alert.show()
                } else {
                    // Reached when the geocoder returns null or an empty list.
                    camera.findViewById<TextView>(R.id.locationTextLabel).text = "No Address returned!"
                    camera.findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE
                    camera.findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
                }
            } catch (ex: IOException) {
                ex.printStackTrace()
                val alert: AlertDialog.Builder = AlertDialog.Builder(camera.mContext)
                alert.setTitle(camera.getString(R.string.Enter_Current_Address))

                // Set an EditText view to get user input
                val input: EditText = EditText(camera.mContext)
                alert.setView(input)
                // The exception is thrown by getFromLocation before strings is resized, so the
                // array is normally still zero-length. This check keeps strings[0] from going out
                // of bounds, and the field then starts empty.
                if (strings.isNotEmpty()) {
                    input.setText(strings[0].toString())
                }
                alert.setPositiveButton(camera.getString(R.string.OK), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, whichButton: Int) {
                        camera.findViewById<TextView>(R.id.locationTextLabel).text = input.text.toString()
                        camera.findViewById<TextView>(R.id.locationTextLabel).visibility = View.VISIBLE
                        camera.findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE
                        camera.findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
                        dialog.dismiss()
                    }
                })
                alert.setNegativeButton(camera.getString(R.string.CANCEL), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, whichButton: Int) {
                        // Canceled.
                        camera.findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE
                        camera.findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
                        dialog.dismiss()
                    }
                })
                // As in the address-dialog path, these are restored before the prompt appears, so
                // the screen is usable even if the prompt is dismissed without either button.
                camera.findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE
                camera.findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
                alert.show()
            }
        } else {
            camera.findViewById<ProgressBar>(R.id.location_spinner).visibility = View.GONE
            camera.findViewById<ImageButton>(R.id.locationToggleButton).visibility = View.VISIBLE
        }
    }

}
