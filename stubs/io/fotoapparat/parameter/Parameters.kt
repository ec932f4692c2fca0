/*
 * Stand-in for Fotoapparat's camera parameters: the scale type of the preview and the sizes and
 * frame rate ranges a camera offers.
 */
package io.fotoapparat.parameter

enum class ScaleType {
    CenterInside
}

data class Resolution(val width: Int, val height: Int)

data class FpsRange(val min: Int, val max: Int)
