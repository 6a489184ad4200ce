// Stand-in for Baidu OCR UI's FrameOverlayView (not served): a crop frame inset 10% from each edge,
// drawn as an outline with the outside dimmed.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * Draws a fixed crop frame, inset a tenth of the width and height on each side, outlined in white
 * with the surroundings dimmed.
 */
class FrameOverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val dimPaint = Paint().apply { color = Color.argb(128, 0, 0, 0) }
    private val framePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    fun getFrameRect(): Rect {
        val dx = width / 10
        val dy = height / 10
        return Rect(dx, dy, width - dx, height - dy)
    }

    override fun onDraw(canvas: Canvas) {
        val f = getFrameRect()
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, f.top.toFloat(), dimPaint)
        canvas.drawRect(0f, f.bottom.toFloat(), w, h, dimPaint)
        canvas.drawRect(0f, f.top.toFloat(), f.left.toFloat(), f.bottom.toFloat(), dimPaint)
        canvas.drawRect(f.right.toFloat(), f.top.toFloat(), w, f.bottom.toFloat(), dimPaint)
        canvas.drawRect(f, framePaint)
    }
}
