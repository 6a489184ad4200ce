// Stand-in for the private ad/config SDK com.androidx.* (not AndroidX, not served): ad loading.
// No ad is shown: a video ad closes at once, a native ad leaves the container empty.
package com.androidx.provider.luck

import android.app.Activity
import android.view.ViewGroup
import com.androidx.basis.BasisEntry
import com.androidx.provider.callback.ResourceCallback

object LuckWork {
    @JvmStatic
    fun loadV(activity: Activity, entry: BasisEntry?, flag: Boolean, callback: ResourceCallback) {
        callback.onClose()
    }

    @JvmStatic
    fun loadN(activity: Activity, entry: BasisEntry, container: ViewGroup, flag: Boolean, type: Int) {}
}
