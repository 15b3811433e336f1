/*
 * Draws a ring in two passes with one reused Paint. Each colour or stroke setter triggers a
 * redraw.
 */
package com.telvavik.deliveryguru.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A busy ring: the full track plus a quarter arc in the progress colour. */
class ProgressRingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    var trackColor = 0
        set(value) { field = value; invalidate() }
    var progressColor = 0
        set(value) { field = value; invalidate() }

    fun setStrokeWidth(width: Float) {
        paint.strokeWidth = width
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Insetting by half the stroke keeps the stroke's outer edge inside the view. Example: a
        // 100 px view with stroke 8 draws in the box from 4 to 96.
        val inset = paint.strokeWidth / 2
        paint.color = trackColor
        canvas.drawArc(inset, inset, width - inset, height - inset, 0f, 360f, false, paint)
        paint.color = progressColor
        // Starts at -90 degrees, the top, and sweeps 90 degrees clockwise.
        canvas.drawArc(inset, inset, width - inset, height - inset, -90f, 90f, false, paint)
    }
}
