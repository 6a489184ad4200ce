// Stand-in for RxPermissions (not served): small working replacement that really asks the system,
// through a headless Fragment added to the activity.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    /** Emits one Permission for all of [permissions]: granted only when every one is granted. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        Observable.create { emitter ->
            val granted = permissions.all {
                ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
            }
            if (granted) {
                emitter.onNext(Permission(permissions.joinToString(), true, false))
                emitter.onComplete()
            } else {
                val fragment = RxPermissionsFragment()
                fragment.onResult = { permission ->
                    emitter.onNext(permission)
                    emitter.onComplete()
                }
                activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
                @Suppress("DEPRECATION")
                fragment.requestPermissions(arrayOf(*permissions), REQUEST_CODE)
            }
        }

    companion object {
        private const val TAG = "RxPermissions"
        private const val REQUEST_CODE = 42
    }
}
