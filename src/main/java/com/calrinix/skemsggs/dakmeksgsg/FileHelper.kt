package com.calrinix.skemsggs.dakmeksgsg

import android.app.Activity
import java.io.File

/** Where taken and edited pictures are written. */
object FileHelper {
    private const val FOLDER = "images"

    /** A file named [fileName] in the app's picture folder; the folder is created. */
    fun getSaveFile(activity: Activity, fileName: String): File {
        val dir = File(activity.getExternalFilesDir(null) ?: activity.filesDir, FOLDER)
        dir.mkdirs()
        return File(dir, fileName)
    }
}
