package com.zs.tool.stytem.util.puzzle

import android.graphics.Bitmap

/** Result of BitmapUtils.puzzleUri; override what you need. */
open class PuzzleCallback {
    open fun onSuccess(bitmap: Bitmap?) {}

    open fun onFail(e: Exception?) {}
}
