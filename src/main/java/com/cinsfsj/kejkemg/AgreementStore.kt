/*
 * Writes the agreement flag into the "app_prefs" SharedPreferences file, the same file
 * SettingsStore uses, through the context held by KFSJLFMSM.
 */
package com.cinsfsj.kejkemg

import android.content.Context
import com.sfkkees.apdklse.KFSJLFMSM

/** Whether the user has accepted the user agreement. */
object AgreementStore {
    private const val PREFS_NAME = "app_prefs"
    private const val KEY_AGREEMENT = "agreement"

    fun saveAgreement(agreed: Boolean) {
        KFSJLFMSM.CONTEXT.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_AGREEMENT, agreed).apply()
    }
}
