// Stand-in for the private ad/config SDK com.androidx.* (not AndroidX, not served): ad switches and
// slot lookup. Ads are switched off.
package com.androidx.basis

object BasisTask {
    const val BASIS_TWO = "BASIS_TWO"
    const val BASIS_THREE = "BASIS_THREE"
    const val BASIS_FOUR = "BASIS_FOUR"

    @JvmStatic
    fun isTotalWOnoff(): Boolean = false

    @JvmStatic
    fun isInsideLOnoff(): Boolean = false

    @JvmStatic
    fun getLuckGGSSource(): Int = 0

    @JvmStatic
    fun decryption(s: String): String = s

    @JvmStatic
    fun getBasisEntryByPID(pid: String): BasisEntry = BasisEntry(pid)
}
