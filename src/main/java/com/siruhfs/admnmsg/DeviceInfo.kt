/*
 * Returns the manufacturer string from Build.MANUFACTURER.
 */
package com.siruhfs.admnmsg

import android.os.Build

object DeviceInfo {
    fun getManufacturer(): String? = Build.MANUFACTURER
}
