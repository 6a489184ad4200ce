/*
 * Wraps the "app_prefs" SharedPreferences file behind a lazily created singleton, and each
 * property read or write goes straight to that file.
 */
package com.cinsfsj.kejkemg

import android.content.Context
import android.content.SharedPreferences
import com.sfkkees.apdklse.KFSJLFMSM

/** User settings kept in SharedPreferences. */
class SettingsStore private constructor() {
    /**
     * The preferences are looked up on every access, so the instance keeps no reference to them.
     */
    private val prefs: SharedPreferences
        get() = KFSJLFMSM.CONTEXT.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Push messages on or off; on by default. */
    var push: Boolean
        get() = prefs.getBoolean(KEY_PUSH, true)
        set(value) = prefs.edit().putBoolean(KEY_PUSH, value).apply()

    companion object {
        private const val PREFS_NAME = "app_prefs"
        private const val KEY_PUSH = "push"

        val instance: SettingsStore by lazy { SettingsStore() }
    }
}
