/*
 * Draws one detected face on the overlay as a white dot at the bounding-box center, a stroked
 * magenta rectangle around the box, and a filled magenta tab above its top-left corner with a
 * fixed white label. The four paints are configured once in init and reused on every draw.
 */
package ru.solvanor.beeline_wallet.activities.identification.ml.facedetector

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.mlkit.vision.face.Face
import ru.solvanor.beeline_wallet.activities.identification.ml.GraphicOverlay

class FaceGraphic(
    overlay: GraphicOverlay?,
    private val face: Face
) : GraphicOverlay.Graphic(overlay) {

    private val facePositionPaint: Paint = Paint()
    private val idPaint: Paint = Paint ()
    private val boxPaint: Paint = Paint ()
    private val labelPaint: Paint = Paint ()

    companion object {
        private const val ID_TEXT_SIZE = 40.0f
        private const val BOX_STROKE_WIDTH = 5.0f
        private const val FACE_POSITION_RADIUS = 8.0f
    }

    init {
        idPaint.color = Color.WHITE
        facePositionPaint.color = Color.WHITE
        idPaint.textSize = ID_TEXT_SIZE
        boxPaint.color = Color.MAGENTA
        labelPaint.color = Color.MAGENTA

        boxPaint.style = Paint.Style.STROKE
        boxPaint.strokeWidth = BOX_STROKE_WIDTH
        labelPaint.style = Paint.Style.FILL
    }

    override fun draw (canvas: Canvas) {
        val x = translateX(face.boundingBox.centerX().toFloat())
        val y = translateY(face.boundingBox.centerY().toFloat())
        canvas.drawCircle(x, y, FACE_POSITION_RADIUS, facePositionPaint)

        // Draws a bounding box around the face.
        val xOffset = scale (face.boundingBox.width() / 2.0f)
        val yOffset = scale (face.boundingBox.height() / 2.0f)
        val left = x - xOffset
        val top = y - yOffset
        val right = x + xOffset
        val bottom = y + yOffset
        canvas.drawRect(left, top, right, bottom, boxPaint)

        val labelText = "Лицо"
        val labelLeft = left
        // The tab is one text size tall (40) and ends at the box's top edge; its width is the
        // measured width of the label.
        val labelTop = top - ID_TEXT_SIZE
        val labelRight = labelLeft + idPaint.measureText(labelText)
        canvas.drawRect(labelLeft - BOX_STROKE_WIDTH, top, labelRight + BOX_STROKE_WIDTH * 2, top, labelPaint)
        canvas.drawRect(left, labelTop, labelRight, top, labelPaint)
        // The text's baseline sits on the box top, so the letters fall inside the tab.
        canvas.drawText(labelText, left, top, idPaint)
    }
}
