// Stand-in for CameraX (not served; the camera is a device): a failed capture.
package androidx.camera.core

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) :
    Exception(message, cause)
