/*
 * Stand-in for ML Kit Face Detection (com.google.mlkit:face-detection), which Maven Central does
 * not serve. Hands out detectors backed by the play-services-vision face detector. Like ML Kit it
 * takes the application context from MlKitContext, which MlKitInitProvider (declared in the
 * manifest) initialises at start-up.
 */
package com.google.mlkit.vision.face;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public class FaceDetection {

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(MlKitContext.getInstance().getApplicationContext(), options);
    }
}
