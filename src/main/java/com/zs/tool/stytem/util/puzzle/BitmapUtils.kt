package com.zs.tool.stytem.util.puzzle

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException

object BitmapUtils {
    /**
     * Stacks the images top to bottom into one bitmap, each scaled to the widest width with its
     * aspect kept. Runs synchronously; any failure (no images, an undecodable one, out of memory)
     * goes to callback.onFail and is thrown on, so the AsyncUtil.runAsync task KFSJLFMTL runs this
     * in fails too instead of reporting success.
     */
    fun puzzleUri(context: Context, uris: List<Uri>, callback: PuzzleCallback) {
        val sources = ArrayList<Bitmap>()
        val result = try {
            if (uris.isEmpty()) throw IllegalArgumentException("no images to join")
            for (uri in uris) {
                val stream = if (uri.scheme == ContentResolver.SCHEME_FILE) {
                    FileInputStream(uri.path)
                } else {
                    context.contentResolver.openInputStream(uri) ?: throw IOException("cannot open $uri")
                }
                val bitmap = stream.use { BitmapFactory.decodeStream(it) } ?: throw IOException("cannot decode $uri")
                sources.add(bitmap)
            }
            val width = sources.maxOf { it.width }
            val heights = sources.map { maxOf(1, (it.height.toLong() * width / it.width).toInt()) }
            val joined = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(joined)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            var top = 0
            sources.forEachIndexed { i, bitmap ->
                canvas.drawBitmap(bitmap, null, Rect(0, top, width, top + heights[i]), paint)
                top += heights[i]
            }
            joined
        } catch (e: Exception) {
            callback.onFail(e)
            throw e
        } finally {
            sources.forEach { it.recycle() }
        }
        callback.onSuccess(result)
    }
}
