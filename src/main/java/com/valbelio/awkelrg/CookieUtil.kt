/*
 * Checks private shared preferences, read through KFSJLFMSM.CONTEXT, for a non-empty login cookie.
 */
package com.valbelio.awkelrg

import android.content.Context
import com.sfkkees.apdklse.KFSJLFMSM

/** The stored login cookie. */
object CookieUtil {
    private const val PREFS_NAME = "app_prefs"
    private const val KEY_COOKIE = "cookie"

    fun hasCookie(): Boolean =
        !KFSJLFMSM.CONTEXT.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_COOKIE, null).isNullOrEmpty()
}

/**
 * isLogin needs both this flag and a stored cookie.
 */
var loginState = false
