/*
 * Stand-in for ML Kit Face Detection (com.google.mlkit:face-detection), which Maven Central does
 * not serve. Detection is handed on to the served play-services-vision 19.0.0 face detector
 * (com.google.android.gms.vision.face.FaceDetector), one image at a time on a worker thread. That
 * detector needs Google Play services on the device; where they are missing it is not operational
 * and finds no faces.
 */
package com.google.mlkit.vision.face;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.vision.Frame;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceDetector implements Closeable {

    private final com.google.android.gms.vision.face.FaceDetector detector;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    FaceDetector(Context context, FaceDetectorOptions options) {
        detector = new com.google.android.gms.vision.face.FaceDetector.Builder(context)
                .setLandmarkType(options.contourMode != FaceDetectorOptions.CONTOUR_MODE_NONE
                        ? com.google.android.gms.vision.face.FaceDetector.CONTOUR_LANDMARKS
                        : options.landmarkMode != FaceDetectorOptions.LANDMARK_MODE_NONE
                        ? com.google.android.gms.vision.face.FaceDetector.ALL_LANDMARKS
                        : com.google.android.gms.vision.face.FaceDetector.NO_LANDMARKS)
                .setClassificationType(options.classificationMode != FaceDetectorOptions.CLASSIFICATION_MODE_NONE
                        ? com.google.android.gms.vision.face.FaceDetector.ALL_CLASSIFICATIONS
                        : com.google.android.gms.vision.face.FaceDetector.NO_CLASSIFICATIONS)
                .setMode(options.performanceMode == FaceDetectorOptions.PERFORMANCE_MODE_FAST
                        ? com.google.android.gms.vision.face.FaceDetector.FAST_MODE
                        : com.google.android.gms.vision.face.FaceDetector.ACCURATE_MODE)
                .setMinFaceSize(options.minFaceSize)
                .setTrackingEnabled(false)
                .build();
    }

    /**
     * Finds the faces in a bitmap or NV21/YV12 image; the task fails for other formats. Listeners
     * added without an executor are called on the main thread.
     */
    public Task<List<Face>> process(InputImage image) {
        return Tasks.call(executor, () -> {
            SparseArray<com.google.android.gms.vision.face.Face> found = detector.detect(toFrame(image));
            List<Face> faces = new ArrayList<>(found.size());
            for (int i = 0; i < found.size(); i++) {
                com.google.android.gms.vision.face.Face face = found.valueAt(i);
                int left = Math.round(face.getPosition().x);
                int top = Math.round(face.getPosition().y);
                faces.add(new Face(new Rect(left, top,
                        left + Math.round(face.getWidth()), top + Math.round(face.getHeight()))));
            }
            return faces;
        });
    }

    private static Frame toFrame(InputImage image) {
        Frame.Builder frame = new Frame.Builder().setRotation(image.getRotationDegrees() / 90);
        switch (image.getFormat()) {
            case InputImage.IMAGE_FORMAT_BITMAP:
                return frame.setBitmap(image.getBitmapInternal()).build();
            case InputImage.IMAGE_FORMAT_NV21:
            case InputImage.IMAGE_FORMAT_YV12:
                // The two constants share their values with android.graphics.ImageFormat.
                return frame.setImageData(image.getByteBuffer(), image.getWidth(), image.getHeight(),
                        image.getFormat()).build();
            default:
                throw new IllegalArgumentException("Unsupported image format " + image.getFormat());
        }
    }

    @Override
    public void close() {
        // Released on the worker, after any image still queued.
        executor.execute(detector::release);
        executor.shutdown();
    }
}
