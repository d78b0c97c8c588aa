/*
 * Stand-in for ML Kit Face Detection (com.google.mlkit:face-detection), which Maven Central does
 * not serve. A detected face; only its bounding box, which the app reads.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {

    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    /** The face's bounds in the coordinates of the upright (rotation-corrected) image. */
    public Rect getBoundingBox() {
        return boundingBox;
    }
}
