/*
 * Stand-in for Fotoapparat's selectors: each picks one of the values a camera offers, or none.
 * Lens positions are android.hardware.Camera facings; focus, flash and anti-banding modes are its
 * parameter names.
 */
package io.fotoapparat.selector

import android.hardware.Camera
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution

/**
 * These selectors pick raw android.hardware.Camera ints and strings, while Fotoapparat's selectors
 * pick its own types such as LensPosition and FocusMode.
 */
typealias Selector<T> = (Collection<T>) -> T?

fun <T> firstAvailable(vararg selectors: Selector<T>): Selector<T> =
        { available -> selectors.asSequence().mapNotNull { it(available) }.firstOrNull() }

private fun <T> single(value: T): Selector<T> = { available -> if (value in available) value else null }

fun back(): Selector<Int> = single(Camera.CameraInfo.CAMERA_FACING_BACK)

fun highestResolution(): Selector<Resolution> = { available -> available.maxByOrNull { it.width * it.height } }

fun wideRatio(selector: Selector<Resolution>): Selector<Resolution> = aspectRatio(16f / 9f, selector)

fun standardRatio(selector: Selector<Resolution>): Selector<Resolution> = aspectRatio(4f / 3f, selector)

private fun aspectRatio(ratio: Float, selector: Selector<Resolution>): Selector<Resolution> =
        { available -> selector(available.filter { Math.abs(it.width.toFloat() / it.height - ratio) <= 0.1f }) }

fun highestFps(): Selector<FpsRange> = { available -> available.maxWithOrNull(compareBy({ it.max }, { it.min })) }

fun continuousFocusPicture(): Selector<String> = single(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)

fun autoFocus(): Selector<String> = single(Camera.Parameters.FOCUS_MODE_AUTO)

fun fixed(): Selector<String> = single(Camera.Parameters.FOCUS_MODE_FIXED)

fun autoRedEye(): Selector<String> = single(Camera.Parameters.FLASH_MODE_RED_EYE)

fun autoFlash(): Selector<String> = single(Camera.Parameters.FLASH_MODE_AUTO)

fun torch(): Selector<String> = single(Camera.Parameters.FLASH_MODE_TORCH)

fun off(): Selector<String> = single(Camera.Parameters.FLASH_MODE_OFF)

fun auto(): Selector<String> = single(Camera.Parameters.ANTIBANDING_AUTO)

fun hz50(): Selector<String> = single(Camera.Parameters.ANTIBANDING_50HZ)

fun hz60(): Selector<String> = single(Camera.Parameters.ANTIBANDING_60HZ)

fun none(): Selector<String> = single(Camera.Parameters.ANTIBANDING_OFF)

fun manualJpegQuality(quality: Int): Selector<Int> = single(quality)

fun lowestSensorSensitivity(): Selector<Int> = { available -> available.minOrNull() }
