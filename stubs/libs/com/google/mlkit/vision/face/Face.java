/*
 * Stand-in for ML Kit Face Detection (com.google.mlkit:face-detection), which Maven Central does
 * not serve. A detected face: its bounding box and, when classification was asked for, how likely
 * it smiles and has each eye open (null otherwise).
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {

    private final Rect boundingBox;
    private final Float smiling, leftEyeOpen, rightEyeOpen;

    Face(Rect boundingBox, Float smiling, Float leftEyeOpen, Float rightEyeOpen) {
        this.boundingBox = boundingBox;
        this.smiling = smiling;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
    }

    /** The face's bounds in the coordinates of the upright (rotation-corrected) image. */
    public Rect getBoundingBox() {
        return boundingBox;
    }

    public Float getSmilingProbability() {
        return smiling;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpen;
    }
}
