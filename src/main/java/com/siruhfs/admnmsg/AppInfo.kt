/*
 * Reads this package's version name through KFSJLFMSM.CONTEXT each time it is accessed.
 */
package com.siruhfs.admnmsg

import android.content.pm.PackageManager
import com.sfkkees.apdklse.KFSJLFMSM

/** Installed app info (also used as XTAppUtils). */
object AppInfo {
    val appVersionName: String
        get() = try {
            val context = KFSJLFMSM.CONTEXT
            // An unknown package and a null versionName both give "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
}
