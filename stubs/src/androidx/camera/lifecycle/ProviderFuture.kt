// Stand-in for the ListenableFuture CameraX returns (not served): an already completed future.
package androidx.camera.lifecycle

import java.util.concurrent.Executor

class ProviderFuture<T>(private val value: T) {
    fun addListener(listener: Runnable, executor: Executor) {
        executor.execute(listener)
    }

    fun get(): T = value
}
