/*
 * Stand-in for Firebase ML Vision's barcode detector (see FirebaseVision): finds the barcodes of
 * the chosen formats in an image with ZXing, off the main thread, and hands them to the Task's
 * listeners (an empty list when there is none).
 */
package com.google.firebase.ml.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Decodes with ZXing on one worker thread in this stub, unlike Firebase ML Vision's on-device
 * model, which is reached through FirebaseVision rather than a public constructor.
 */
public class FirebaseVisionBarcodeDetector {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final FirebaseVisionBarcodeDetectorOptions options;

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        this.options = options;
    }

    private static BarcodeFormat toZxing(int format) {
        switch (format) {
            case FirebaseVisionBarcode.FORMAT_CODE_128: return BarcodeFormat.CODE_128;
            case FirebaseVisionBarcode.FORMAT_ITF: return BarcodeFormat.ITF;
            case FirebaseVisionBarcode.FORMAT_QR_CODE: return BarcodeFormat.QR_CODE;
            // Any other format fails the task here, though Firebase ML Vision also reads formats
            // such as EAN-13 and PDF417.
            default: throw new IllegalArgumentException("Unsupported barcode format " + format);
        }
    }

    private static int fromZxing(BarcodeFormat format) {
        switch (format) {
            case CODE_128: return FirebaseVisionBarcode.FORMAT_CODE_128;
            case ITF: return FirebaseVisionBarcode.FORMAT_ITF;
            default: return FirebaseVisionBarcode.FORMAT_QR_CODE;
        }
    }

    private List<FirebaseVisionBarcode> detect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        List<BarcodeFormat> formats = new ArrayList<>();
        for (int f : options.getBarcodeFormats()) formats.add(toZxing(f));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        List<FirebaseVisionBarcode> found = new ArrayList<>();
        try {
            for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints)) {
                found.add(new FirebaseVisionBarcode(fromZxing(r.getBarcodeFormat()), r.getText()));
            }
        } catch (NotFoundException e) {
            // no barcode in the image
        }
        return found;
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        return Tasks.call(EXECUTOR, () -> detect(image.getBitmap()));
    }
}
