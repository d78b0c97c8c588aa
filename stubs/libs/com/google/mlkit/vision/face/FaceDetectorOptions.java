/*
 * Stand-in for ML Kit Face Detection (com.google.mlkit:face-detection), which Maven Central does
 * not serve. The detector settings the app builds; FaceDetector hands them on to the
 * play-services-vision face detector.
 */
package com.google.mlkit.vision.face;

/**
 * This stub has only the NONE, CLASSIFICATION_MODE_ALL and FAST constants; ML Kit also defines the
 * landmark and contour ALL modes, PERFORMANCE_MODE_ACCURATE and enableTracking.
 */
public class FaceDetectorOptions {

    public static final int LANDMARK_MODE_NONE = 1;
    public static final int CONTOUR_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;
    public static final int PERFORMANCE_MODE_FAST = 1;

    final int landmarkMode;
    final int contourMode;
    final int classificationMode;
    final int performanceMode;
    final float minFaceSize;

    private FaceDetectorOptions(Builder builder) {
        landmarkMode = builder.landmarkMode;
        contourMode = builder.contourMode;
        classificationMode = builder.classificationMode;
        performanceMode = builder.performanceMode;
        minFaceSize = builder.minFaceSize;
    }

    public static class Builder {
        private int landmarkMode = LANDMARK_MODE_NONE;
        private int contourMode = CONTOUR_MODE_NONE;
        private int classificationMode = CLASSIFICATION_MODE_NONE;
        private int performanceMode = PERFORMANCE_MODE_FAST;
        /** Smallest face to find, as a fraction of the image width. */
        private float minFaceSize = 0.1f;

        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        public Builder setContourMode(int contourMode) {
            this.contourMode = contourMode;
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(this);
        }
    }
}
