/*
 * Stand-in for Fotoapparat's camera, handing on to android.hardware.Camera: it opens the camera
 * that the lens position selects, sets it as the configuration's selectors choose from what it
 * offers, shows the preview in the view, hands preview frames to the frame processor, changes the
 * flash on request and takes pictures.
 */
package io.fotoapparat

import android.content.Context
import android.hardware.Camera
import android.view.WindowManager
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.log.Logger
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.Selector
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

/**
 * The scaleType argument is taken but never used here, while Fotoapparat uses it to fit or crop
 * the preview in the view.
 */
class Fotoapparat(
        private val context: Context,
        private val view: CameraView,
        private val focusView: FocusView?,
        private val lensPosition: Selector<Int>,
        scaleType: ScaleType,
        private val logger: Logger,
        private var cameraConfiguration: CameraConfiguration,
        private val cameraErrorCallback: (Exception) -> Unit
) {
    private var camera: Camera? = null
    private var cameraId = -1

    /**
     * Camera opening and setup run at once on the calling thread, unlike Fotoapparat, which does
     * its camera work on a background thread of its own.
     */
    fun start() {
        if (camera != null) return
        try {
            val facings = (0 until Camera.getNumberOfCameras()).map { id -> cameraInfo(id).facing }
            val facing = lensPosition(facings) ?: throw IllegalStateException("No camera at the wanted lens position")
            cameraId = facings.indexOf(facing)
            val opened = Camera.open(cameraId)
            camera = opened
            configure(opened)
            opened.setPreviewCallback { image, _ ->
                val size = opened.parameters.previewSize
                cameraConfiguration.frameProcessor.process(Frame(image, size.width, size.height))
            }
            view.camera = opened
            // A tap runs a plain autofocus and ignores where the view was touched, whereas
            // Fotoapparat's FocusView focuses on the tapped point.
            focusView?.setOnClickListener { camera?.autoFocus { _, _ -> } }
            logger.log("Camera $cameraId started")
        } catch (e: Exception) {
            camera = null
            cameraErrorCallback(e)
        }
    }

    fun stop() {
        val opened = camera ?: return
        view.camera = null
        opened.setPreviewCallback(null)
        opened.stopPreview()
        opened.release()
        camera = null
        logger.log("Camera $cameraId stopped")
    }

    fun updateConfiguration(update: UpdateConfiguration) {
        cameraConfiguration = cameraConfiguration.copy(flashMode = update.flashMode)
        val opened = camera ?: return
        val parameters = opened.parameters
        cameraConfiguration.flashMode(parameters.supportedFlashModes.orEmpty())?.let { parameters.flashMode = it }
        opened.parameters = parameters
        logger.log("Flash set to ${parameters.flashMode}")
    }

    /**
     * The photo comes with the rotation that turns it upright on the display as it is now.
     */
    fun takePicture(): PhotoResult {
        val result = PhotoResult()
        val opened = camera
        if (opened == null) {
            result.complete(null, 0)
        } else {
            opened.takePicture(null, null) { jpeg, taken ->
                taken.startPreview()
                result.complete(jpeg, rotationDegrees())
            }
        }
        return result
    }

    private fun configure(opened: Camera) {
        val parameters = opened.parameters
        val configuration = cameraConfiguration
        configuration.focusMode(parameters.supportedFocusModes.orEmpty())?.let { parameters.focusMode = it }
        configuration.flashMode(parameters.supportedFlashModes.orEmpty())?.let { parameters.flashMode = it }
        configuration.antiBandingMode(parameters.supportedAntibanding.orEmpty())?.let { parameters.antibanding = it }
        configuration.jpegQuality((0..100).toList())?.let { parameters.jpegQuality = it }
        configuration.previewFpsRange(parameters.supportedPreviewFpsRange.orEmpty().map { FpsRange(it[0], it[1]) })
                ?.let { parameters.setPreviewFpsRange(it.min, it.max) }
        configuration.pictureResolution(parameters.supportedPictureSizes.orEmpty().map { Resolution(it.width, it.height) })
                ?.let { parameters.setPictureSize(it.width, it.height) }
        configuration.previewResolution(parameters.supportedPreviewSizes.orEmpty().map { Resolution(it.width, it.height) })
                ?.let { parameters.setPreviewSize(it.width, it.height) }
        val isoValues = parameters.get("iso-values")?.split(',')?.mapNotNull { it.trim().toIntOrNull() }.orEmpty()
        configuration.sensorSensitivity(isoValues)?.let { parameters.set("iso", it.toString()) }
        opened.parameters = parameters
    }

    private fun cameraInfo(id: Int) = Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }

    private fun rotationDegrees(): Int {
        val info = cameraInfo(cameraId)
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation * 90
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (info.orientation + display) % 360
        else (info.orientation - display + 360) % 360
    }
}
