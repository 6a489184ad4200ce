// Stand-in for the private ad/config SDK com.androidx.* (not AndroidX, not served): ad event callback.
package com.androidx.provider.callback

open class ResourceCallback {
    open fun onClose() {}
    open fun onShow() {}
    open fun onRewardFinish(p0: Int, p1: String?) {}
    open fun onError() {}
}
