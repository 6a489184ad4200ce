/*
 * Shows toasts on the application context, at once on the main thread or posted to it from other
 * threads.
 */
package com.siruhfs.admnmsg

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.sfkkees.apdklse.KFSJLFMSM

/** Toasts; safe to call from any thread. */
object ToastUtil {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun showShort(msg: String) = show(msg, Toast.LENGTH_SHORT)

    fun showLong(msg: String) = show(msg, Toast.LENGTH_LONG)

    private fun show(msg: String, duration: Int) {
        val task = Runnable { Toast.makeText(KFSJLFMSM.CONTEXT, msg, duration).show() }
        // Comparing loopers tells which thread is running. A posted toast appears after the
        // current main-thread work finishes.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else mainHandler.post(task)
    }
}
