package com.calrinix.skemsggs.wkeamselfsg

import android.app.Activity
import android.content.Intent

object WebUtil {
    /** Opens WebActivity showing the config value stored under [key]. */
    fun showWeb(activity: Activity, key: String, title: String, type: Int = 0) {
        activity.startActivity(Intent(activity, WebActivity::class.java)
            .putExtra("key", key)
            .putExtra("title", title)
            .putExtra("type", type))
    }
}
