// Stand-in for CameraX (not served; the camera is a device): a frame handed to an ImageAnalysis.Analyzer.
package androidx.camera.core

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy {
    val imageInfo: ImageInfo
    fun close()
}
