/*
 * The bitmap is built lazily. The setters and onSizeChanged only drop the cached one, and the next
 * onDraw encodes the text with MultiFormatWriter at the padded content size. It then draws the
 * bitmap into that area. A failed encode is logged and leaves barcode null, so every later draw
 * tries again until the text or format changes.
 */
package com.syladex.barcode.generation.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the barcode of the given text in the given format (CODE_128 until one is set) across the
 * whole view, black modules on a transparent background. Nothing is drawn while the text is empty
 * or when the format can't encode it.
 */
public class BarcodeView extends View {

    private static final String TAG = "BarcodeView";

    private final Paint paint = new Paint();
    private BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;
    /**
     * Null until setBarcodeText; onDraw treats null like an empty string.
     */
    private String barcodeText;
    /** The encoded barcode for the current text, format and size; rebuilt when one changes. */
    private Bitmap barcode;

    public BarcodeView(Context context) {
        super(context);
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBarcodeFormat(BarcodeFormat barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
        barcode = null;
        // A new format can switch between 1D and 2D, which changes the measured height, so layout
        // is requested. A new text keeps the size and only redraws.
        requestLayout();
        invalidate();
    }

    public void setBarcodeText(String barcodeText) {
        this.barcodeText = barcodeText;
        barcode = null;
        invalidate();
    }

    private boolean isTwoDimensional() {
        return barcodeFormat == BarcodeFormat.QR_CODE || barcodeFormat == BarcodeFormat.DATA_MATRIX
                || barcodeFormat == BarcodeFormat.AZTEC || barcodeFormat == BarcodeFormat.MAXICODE;
    }

    /** Without an exact height, 2D codes are square and 1D codes a third as high as wide. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. a width of 300 gives 300 for QR_CODE and 100 for CODE_128. resolveSize then caps
        // this at an AT_MOST limit or replaces it with an EXACTLY height.
        int height = isTwoDimensional() ? width : width / 3;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached bitmap was encoded for the old size, so it is dropped.
        barcode = null;
    }

    private Bitmap encode(int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Margin 0 asks the writer for no quiet zone, so the modules reach the edges of the padded
        // area.
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(barcodeText, barcodeFormat, width, height, hints);
            // Sized from the matrix itself rather than the requested width and height, since the
            // writer may return other dimensions.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Row-major: in a 100-wide matrix, x 4 of row 2 is index 2 * 100 + 4 = 204.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.TRANSPARENT;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            // Either exception ends in null, so nothing is drawn for this text and format.
            Log.w(TAG, "Can't encode \"" + barcodeText + "\" as " + barcodeFormat, e);
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The content area leaves out the padding. The bitmap is encoded for this size and drawn
        // into the same rectangle, so it is stretched only when the matrix size differs.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Checked before encoding, so an empty text or a view with no room never reaches the
        // writer.
        if (barcodeText == null || barcodeText.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        if (barcode == null) {
            barcode = encode(width, height);
        }
        if (barcode != null) {
            // A null source rectangle draws the whole bitmap, scaled to fill the destination.
            canvas.drawBitmap(barcode, null,
                    new Rect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height), paint);
        }
    }
}
