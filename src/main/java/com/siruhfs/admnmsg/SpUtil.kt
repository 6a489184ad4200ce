/*
 * Keeps preferences in one private SharedPreferences file opened through KFSJLFMSM.CONTEXT. set
 * picks the typed putter from the runtime type of value.
 */
package com.siruhfs.admnmsg

import android.content.Context
import android.content.SharedPreferences
import com.sfkkees.apdklse.KFSJLFMSM

/** App preferences (also used as PrefStore). */
object SpUtil {
    private const val PREFS_NAME = "app_prefs"

    private val prefs: SharedPreferences
        get() = KFSJLFMSM.CONTEXT.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun set(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk asynchronously, but a following getBoolean still sees the value
        // because the in-memory map updates at once.
        editor.apply()
    }

    /** An absent key reads as false. */
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)
}
