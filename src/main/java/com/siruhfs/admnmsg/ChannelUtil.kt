package com.siruhfs.admnmsg

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    /** The UMENG_CHANNEL meta-data of the application, or null when absent. */
    fun getChannel(context: Context): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("UMENG_CHANNEL")?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
