/*
 * Stand-in for Firebase ML Vision's barcode (see FirebaseVision): a found barcode's format and
 * the text it holds.
 */
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {

    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;

    private final int format;
    private final String displayValue;

    public FirebaseVisionBarcode(int format, String displayValue) {
        this.format = format;
        this.displayValue = displayValue;
    }

    public int getFormat() {
        return format;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
