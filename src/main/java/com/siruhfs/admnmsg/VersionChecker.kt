package com.siruhfs.admnmsg

object VersionChecker {
    /** True when the dotted version [remote] is newer than [current], compared part by part. */
    fun isUpdata(current: String, remote: String): Boolean {
        val a = parts(current)
        val b = parts(remote)
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return y > x
        }
        return false
    }

    private fun parts(version: String): List<Int> =
        version.trim().trimStart('v', 'V').split('.').map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }
}
