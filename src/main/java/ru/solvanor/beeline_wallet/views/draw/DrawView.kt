/*
 * A freehand drawing surface that records finger strokes into an off-screen bitmap and paints that
 * bitmap over the view on every draw. Touch events draw line segments from the last point to the
 * current one onto a Canvas backed by that bitmap. onSizeChanged swaps in a bitmap of the new
 * size, copies the old contents into it and sets the stroke paint. setBitmap and clear replace the
 * bitmap and its Canvas, and the canvas stays null until setBitmap first runs.
 */
package ru.solvanor.beeline_wallet.views.draw

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class DrawView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int? = 0,
    defstylRes: Int? = 0
) : View(context, attrs, defStyle ?: 0) {

    private var paint = Paint(Paint.DITHER_FLAG)

    /**
     * Starts as a 1x1 bitmap so that clear and draw have a bitmap before the first layout.
     */
    private var bitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private var canvas: Canvas? = null

    private var drawing: Boolean = false
    private var lastX = 0f
    private var lastY = 0f

    /**
     * Counts finished strokes; a bitmap given by setBitmap counts as one. clear sets it to 0 after
     * setting the blank bitmap.
     */
    var lines = 0

    /**
     * This function clears the surface
     */
    fun clear() {
        val bitmap =
            Bitmap.createBitmap(
                this@DrawView.bitmap.width, this@DrawView.bitmap.height,
                Bitmap.Config.ARGB_8888
            )
        setBitmap(bitmap)
        lines = 0
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    /**
     * This function returns bitmap of the surface
     */
    fun getBitmap(): Bitmap {
        return bitmap
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val bitmap = this.bitmap
        // The new bitmap matches the view size. Because the old bitmap is drawn at the origin,
        // shrinking crops it and growing leaves the extra area transparent.
        val bitmap2 = Bitmap.createBitmap(w.toInt(), h.toInt(), Bitmap.Config.ARGB_8888)
        val lines = this.lines
        setBitmap(bitmap2)
        this.lines = lines
        // canvas is not null here because setBitmap has just created it.
        canvas!!.drawBitmap(bitmap, Matrix(), null)
        paint.color = Color.BLACK
        paint.strokeWidth = 7f * 2
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.MITER
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            drawing = true
            lastX = event.x
            lastY = event.y
            invalidate()
        }

        // The drawing flag ignores move events that come without a preceding down; each move joins
        // the previous point to the current one.
        if (event.action == MotionEvent.ACTION_MOVE && drawing) {
            canvas!!.drawLine(
                lastX,
                lastY,
                event.x,
                event.y,
                paint
            )
            lastX = event.x
            lastY = event.y
        }

        if (event.action == MotionEvent.ACTION_UP) {
            drawing = false
            lines++
        }
        invalidate()
        return true
    }

    /**
     * This function sets bitmap to the surface
     * @param value bitmap
     */
    fun setBitmap(value: Bitmap) {
        // Copies the bitmap into a mutable ARGB_8888 bitmap so the Canvas can draw on it, and
        // later strokes never touch the caller's bitmap.
        bitmap = value.copy(Bitmap.Config.ARGB_8888, true)
        canvas = Canvas(bitmap)
        invalidate()
        lines = 1
    }
}
