/*
 * Opens the records database on the app context, clears it, then closes it.
 */
package com.siruhfs.admnmsg

import com.sfkkees.apdklse.KFSJLFMSM
import com.zs.tool.stytem.dao.XTRecordDb

object HistoryStore {
    /** Empties the records table. */
    fun clearHistory() {
        val db = XTRecordDb(KFSJLFMSM.CONTEXT)
        db.clear()
        db.close()
    }
}
