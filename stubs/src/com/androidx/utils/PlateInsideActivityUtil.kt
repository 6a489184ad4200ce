// Stand-in for the private ad/config SDK com.androidx.* (not AndroidX, not served): stack of the
// app's open activities (the base activities add and remove themselves).
package com.androidx.utils

import android.app.Activity

class PlateInsideActivityUtil private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every tracked activity. */
    fun popAllActivity() {
        val open = activities.toList()
        activities.clear()
        open.forEach { if (!it.isFinishing) it.finish() }
    }

    companion object {
        private val instance = PlateInsideActivityUtil()

        @JvmStatic
        fun getInstance(): PlateInsideActivityUtil = instance
    }
}
