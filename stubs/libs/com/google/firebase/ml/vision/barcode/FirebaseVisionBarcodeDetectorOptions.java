/*
 * Stand-in for Firebase ML Vision's detector options (see FirebaseVision): the barcode formats to
 * look for (FirebaseVisionBarcode.FORMAT_*).
 */
package com.google.firebase.ml.vision.barcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionBarcodeDetectorOptions {

    private final List<Integer> formats;

    private FirebaseVisionBarcodeDetectorOptions(List<Integer> formats) {
        this.formats = Collections.unmodifiableList(formats);
    }

    public List<Integer> getBarcodeFormats() {
        return formats;
    }

    public static class Builder {
        private final List<Integer> formats = new ArrayList<>();

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats.clear();
            formats.add(format);
            for (int f : moreFormats) formats.add(f);
            return this;
        }

        /**
         * Without setBarcodeFormats the list is empty here; Firebase ML Vision defaults to all
         * formats.
         */
        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(new ArrayList<>(formats));
        }
    }
}
