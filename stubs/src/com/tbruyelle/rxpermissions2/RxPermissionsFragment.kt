// Stand-in for RxPermissions (not served): headless Fragment that receives the system's answer.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

/**
 * Passes the system's answer once to onResult as one combined Permission, then removes itself.
 */
class RxPermissionsFragment : Fragment() {
    internal var onResult: ((Permission) -> Unit)? = null

    @Deprecated("Deprecated in Fragment")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        val granted = permissions.isNotEmpty() && denied.isEmpty()
        val rationale = denied.any { shouldShowRequestPermissionRationale(it) }
        onResult?.invoke(Permission(permissions.joinToString(), granted, rationale))
        onResult = null
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
