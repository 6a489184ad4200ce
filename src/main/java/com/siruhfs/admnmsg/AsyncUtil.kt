package com.siruhfs.admnmsg

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Runs a block on a background thread; its Task reports back on the main thread. */
object AsyncUtil {
    private val executor = Executors.newCachedThreadPool { r ->
        Thread(r, "AsyncUtil").apply { isDaemon = true }
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Starts at once. Results are posted to the main Handler, so callbacks registered on the main
     * thread right after this call are always in place when they run.
     */
    fun <T> runAsync(block: () -> T): Task<T> {
        val task = Task<T>()
        executor.execute {
            try {
                val result = block()
                mainHandler.post { task.deliverSuccess(result) }
            } catch (e: Throwable) {
                mainHandler.post { task.deliverFailure(e) }
            }
        }
        return task
    }

    class Task<T> internal constructor() {
        private var success: ((T) -> Unit)? = null
        private var completed: (() -> Unit)? = null
        private var failure: ((Throwable) -> Unit)? = null

        fun onSuccess(cb: (T) -> Unit): Task<T> {
            success = cb
            return this
        }

        /** Runs after onSuccess or onFailure. */
        fun onCompleted(cb: () -> Unit): Task<T> {
            completed = cb
            return this
        }

        fun onFailure(cb: (Throwable) -> Unit): Task<T> {
            failure = cb
            return this
        }

        internal fun deliverSuccess(result: T) {
            success?.invoke(result)
            completed?.invoke()
        }

        internal fun deliverFailure(e: Throwable) {
            failure?.invoke(e)
            completed?.invoke()
        }
    }
}
