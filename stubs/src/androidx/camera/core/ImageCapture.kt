// Stand-in for CameraX (not served; the camera is a device): still capture use case.
// takePicture writes a plain 640x480 grey JPEG to the requested file.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

/**
 * Imitates CameraX capture with no camera: takePicture saves a grey 640x480 JPEG to the requested
 * file, then calls onImageSaved, or onError with ERROR_FILE_IO.
 */
class ImageCapture private constructor(var flashMode: Int) : UseCase() {

    fun setTargetRotation(rotation: Int) {}

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        executor.execute {
            try {
                val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.GRAY)
                options.file.parentFile?.mkdirs()
                FileOutputStream(options.file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                bitmap.recycle()
                callback.onImageSaved(OutputFileResults())
            } catch (e: Exception) {
                callback.onError(ImageCaptureException(ERROR_FILE_IO, "Cannot save capture: ${e.message}", e))
            }
        }
    }

    class Metadata {
        var isReversedHorizontal: Boolean = false
    }

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            /**
             * Metadata is ignored here, unlike CameraX, which mirrors the saved picture when
             * isReversedHorizontal is set.
             */
            fun setMetadata(metadata: Metadata): Builder = this
            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor()

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)
        fun onError(exc: ImageCaptureException)
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF
        fun setCaptureMode(mode: Int): Builder = this
        fun setFlashMode(mode: Int): Builder = apply { flashMode = mode }
        fun setTargetRotation(rotation: Int): Builder = this
        fun setTargetResolution(size: Size): Builder = this
        fun build(): ImageCapture = ImageCapture(flashMode)
    }

    companion object {
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val ERROR_FILE_IO = 1
    }
}
