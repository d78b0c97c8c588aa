/*
 * Stand-in for Firebase ML Vision (com.google.firebase:firebase-ml-vision), which no Maven
 * repository here serves. Only what the app calls: barcode detection in a still image, done on
 * the device with ZXing (com.google.zxing:core, served) instead of ML Kit's models.
 */
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;

public class FirebaseVision {

    private static final FirebaseVision INSTANCE = new FirebaseVision();

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionBarcodeDetector getVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        return new FirebaseVisionBarcodeDetector(options);
    }
}
