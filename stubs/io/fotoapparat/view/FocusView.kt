/*
 * Stand-in for Fotoapparat's tap-to-focus view: a tap on it asks the camera to focus.
 */
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class FocusView(context: Context, attrs: AttributeSet?) : View(context, attrs)
