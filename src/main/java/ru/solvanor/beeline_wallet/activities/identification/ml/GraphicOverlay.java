package ru.solvanor.beeline_wallet.activities.identification.ml;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view laid over the camera preview that draws graphics given in the coordinates of the upright
 * camera image. setImageSourceInfo tells it the image size and whether the preview is mirrored
 * (front camera); the image is scaled to cover the view and centered.
 */
public class GraphicOverlay extends View {
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();

    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;
    private float scaleFactor = 1.0f;
    private float postScaleWidthOffset;
    private float postScaleHeightOffset;

    /** One item to draw; it maps image coordinates to view coordinates through its overlay. */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** A length in image pixels as view pixels. */
        public float scale(float imagePixels) {
            return imagePixels * overlay.scaleFactor;
        }

        /** An image x coordinate as a view x coordinate, mirrored when the preview is. */
        public float translateX(float x) {
            float viewX = scale(x) - overlay.postScaleWidthOffset;
            return overlay.isImageFlipped ? overlay.getWidth() - viewX : viewX;
        }

        public float translateY(float y) {
            return scale(y) - overlay.postScaleHeightOffset;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes all graphics; the view is redrawn. */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    /** Size of the upright image the graphics refer to, and whether the preview shows it mirrored. */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
        }
        postInvalidate();
    }

    private void updateTransformation() {
        if (getWidth() <= 0 || getHeight() <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        scaleFactor = Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        postScaleWidthOffset = (imageWidth * scaleFactor - getWidth()) / 2;
        postScaleHeightOffset = (imageHeight * scaleFactor - getHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            updateTransformation();
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
