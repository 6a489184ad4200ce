// Stand-in for Anko's support-v4 part (not served): startActivity<T>(extras) on an androidx Fragment.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import org.jetbrains.anko.fillIntentArguments

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(fillIntentArguments(Intent(requireContext(), T::class.java), params))
}
