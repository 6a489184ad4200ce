// Stand-in for Baidu OCR UI's CropView (not served): shows an image file fitted in the centre and
// cuts out the part under a frame given in view coordinates.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.max
import kotlin.math.min

class CropView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var bitmap: Bitmap? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** Loads the image at [path]; null clears the view. */
    fun setFilePath(path: String?) {
        bitmap = path?.let { decode(it) }
        invalidate()
    }

    private fun decode(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) sample *= 2
        // Mutable, so crop always returns a new bitmap the caller may recycle.
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample; inMutable = true })
    }

    /** Where the bitmap is drawn: fitted into the view, centred. */
    private fun shownRect(b: Bitmap): RectF {
        val scale = min(width.toFloat() / b.width, height.toFloat() / b.height)
        val left = (width - b.width * scale) / 2
        val top = (height - b.height * scale) / 2
        return RectF(left, top, left + b.width * scale, top + b.height * scale)
    }

    override fun onDraw(canvas: Canvas) {
        val b = bitmap ?: return
        canvas.drawBitmap(b, null, shownRect(b), paint)
    }

    /** The part of the image under [frame] (view coordinates), in image pixels. */
    fun crop(frame: Rect): Bitmap {
        val b = bitmap
        val shown = b?.let { shownRect(it) }
        if (b == null || shown == null || shown.isEmpty) {
            return Bitmap.createBitmap(max(1, frame.width()), max(1, frame.height()), Bitmap.Config.ARGB_8888)
        }
        val scale = b.width / shown.width()
        val left = ((frame.left - shown.left) * scale).toInt().coerceIn(0, b.width - 1)
        val top = ((frame.top - shown.top) * scale).toInt().coerceIn(0, b.height - 1)
        val right = ((frame.right - shown.left) * scale).toInt().coerceIn(left + 1, b.width)
        val bottom = ((frame.bottom - shown.top) * scale).toInt().coerceIn(top + 1, b.height)
        return Bitmap.createBitmap(b, left, top, right - left, bottom - top)
    }

    companion object {
        private const val MAX_SIDE = 2048
    }
}
