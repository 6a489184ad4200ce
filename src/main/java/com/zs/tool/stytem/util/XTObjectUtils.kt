/*
 * Gives one null-or-empty check that covers text, collections, maps and every Kotlin array type.
 */
package com.zs.tool.stytem.util

object XTObjectUtils {
    /** True for null and for an empty CharSequence, Collection, Map or array. */
    fun isEmpty(obj: Any?): Boolean = when (obj) {
        // null counts as empty; a string of spaces does not, and any type not listed here falls
        // through to false.
        null -> true
        is CharSequence -> obj.isEmpty()
        is Collection<*> -> obj.isEmpty()
        is Map<*, *> -> obj.isEmpty()
        is Array<*> -> obj.isEmpty()
        is IntArray -> obj.isEmpty()
        is LongArray -> obj.isEmpty()
        is ByteArray -> obj.isEmpty()
        is CharArray -> obj.isEmpty()
        is ShortArray -> obj.isEmpty()
        is FloatArray -> obj.isEmpty()
        is DoubleArray -> obj.isEmpty()
        is BooleanArray -> obj.isEmpty()
        else -> false
    }
}
