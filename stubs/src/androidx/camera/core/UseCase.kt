// Stand-in for CameraX (not served; the camera is a device): base of the use cases bound to a camera.
package androidx.camera.core

abstract class UseCase
