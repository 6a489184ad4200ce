// Stand-in for CameraX (not served; the camera is a device): preview use case. No frames are produced.
package androidx.camera.core

import android.util.Size

class Preview private constructor() : UseCase() {
    /** Receiver of preview frames (a PreviewView). */
    interface SurfaceProvider

    fun setSurfaceProvider(provider: SurfaceProvider?) {}

    class Builder {
        fun setTargetRotation(rotation: Int): Builder = this
        fun setTargetResolution(size: Size): Builder = this
        fun build(): Preview = Preview()
    }
}
