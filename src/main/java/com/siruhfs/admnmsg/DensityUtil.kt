/*
 * Converts dp to pixels with the system density, rounding half up: 10 dp at 2.75 gives 28.
 */
package com.siruhfs.admnmsg

import android.content.res.Resources

object DensityUtil {
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
