package com.siruhfs.admnmsg

import com.sfkkees.apdklse.KFSJLFMSM
import java.io.File

object PathUtil {
    /** The app's external files dir, or its internal files dir when external storage is unavailable. */
    val rootPath: File
        get() = KFSJLFMSM.CONTEXT.getExternalFilesDir(null) ?: KFSJLFMSM.CONTEXT.filesDir
}
