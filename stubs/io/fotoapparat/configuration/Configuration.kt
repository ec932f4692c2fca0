/*
 * Stand-in for Fotoapparat's configurations: what the camera is set to, as selectors, and a later
 * change of the flash.
 */
package io.fotoapparat.configuration

import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.FrameProcessor
import io.fotoapparat.selector.Selector

data class CameraConfiguration(
        val pictureResolution: Selector<Resolution>,
        val previewResolution: Selector<Resolution>,
        val previewFpsRange: Selector<FpsRange>,
        val frameProcessor: FrameProcessor,
        val focusMode: Selector<String>,
        val flashMode: Selector<String>,
        val antiBandingMode: Selector<String>,
        val jpegQuality: Selector<Int>,
        val sensorSensitivity: Selector<Int>
)

class UpdateConfiguration(val flashMode: Selector<String>)
