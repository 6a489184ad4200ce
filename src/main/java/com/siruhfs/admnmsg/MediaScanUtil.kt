package com.siruhfs.admnmsg

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

object MediaScanUtil {
    /** Asks the media scanner to index the file so galleries list it. */
    fun refresh(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
