/*
 * Stand-in for Fotoapparat's preview frames: each preview image, handed to a frame processor.
 */
package io.fotoapparat.preview

class Frame(val image: ByteArray, val width: Int, val height: Int)

fun interface FrameProcessor {
    fun process(frame: Frame)
}
