/*
 * Builds the ML Kit face detector options for live preview: landmarks, contours and classification
 * are all off, and the fast performance mode is used, so each frame only gets face bounds.
 */
package ru.solvanor.beeline_wallet.activities.identification.ml;

import com.google.mlkit.vision.face.FaceDetectorOptions;

public class PreferenceUtils {

    public static FaceDetectorOptions getFaceDetectorOptionsForLivePreview() {
        FaceDetectorOptions.Builder optionsBuilder = new FaceDetectorOptions.Builder()
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE);

        optionsBuilder.setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST);
        // ML Kit reads this as the smallest face width relative to the image width, so faces
        // narrower than a tenth of the frame are skipped.
        optionsBuilder.setMinFaceSize(0.1F);
        return optionsBuilder.build();
    }
}
