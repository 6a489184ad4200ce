package com.siruhfs.admnmsg

import android.view.View

/** Click guard (also used as ClickHelper): a second tap within the interval is ignored. */
object ClickUtil {
    private const val INTERVAL = 500L

    fun doubleClick(view: View, event: OnEvent) {
        var lastClick = 0L
        view.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClick >= INTERVAL) {
                lastClick = now
                event.onEventClick()
            }
        }
    }

    // Same JVM signature as the function above, hence the JvmName.
    @JvmName("viewDoubleClick")
    fun View.doubleClick(event: OnEvent) = ClickUtil.doubleClick(this, event)

    interface OnEvent {
        fun onEventClick()
    }
}
