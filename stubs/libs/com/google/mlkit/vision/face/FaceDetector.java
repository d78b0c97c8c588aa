/*
 * Stand-in for ML Kit Face Detection (com.google.mlkit:face-detection), which Maven Central does
 * not serve. Detection is handed on to the served play-services-vision 19.0.0 face detector
 * (com.google.android.gms.vision.face.FaceDetector), one image at a time on a worker thread. That
 * detector needs Google Play services on the device. Where they are missing (as under Robolectric)
 * it is not operational, and faces are found by this rule instead, on the image as given: a face is
 * the box around its skin-coloured pixels (YCbCr: Cb 77 to 127, Cr 133 to 173) when these fill at
 * least a twentieth of the image; at most one face is found. Its eyes are open when the box's band
 * from a fifth to half its height holds dark pixels (luma under 60) in both its left and right
 * halves; it smiles when the dark pixels of the band from three fifths to nineteen twentieths of
 * its height (the mouth) lie lower at their middle third than at their two ends, by a fiftieth of
 * the box's height.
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
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceDetector implements Closeable {

    private final com.google.android.gms.vision.face.FaceDetector detector;
    private final boolean classify;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    FaceDetector(Context context, FaceDetectorOptions options) {
        classify = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL;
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
            if (!detector.isOperational()) return byRule(image);
            SparseArray<com.google.android.gms.vision.face.Face> found = detector.detect(toFrame(image));
            List<Face> faces = new ArrayList<>(found.size());
            for (int i = 0; i < found.size(); i++) {
                com.google.android.gms.vision.face.Face face = found.valueAt(i);
                int left = Math.round(face.getPosition().x);
                int top = Math.round(face.getPosition().y);
                faces.add(new Face(new Rect(left, top, left + Math.round(face.getWidth()), top + Math.round(face.getHeight())),
                        probability(face.getIsSmilingProbability()), probability(face.getIsLeftEyeOpenProbability()),
                        probability(face.getIsRightEyeOpenProbability())));
            }
            return faces;
        });
    }

    /** The vision detector gives -1 for what it didn't classify. */
    private Float probability(float p) {
        return classify && p >= 0 ? p : null;
    }

    /** The rule at the top, on a bitmap or NV21 image. */
    private List<Face> byRule(InputImage image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] luma = new int[w * h], cb = new int[w * h], cr = new int[w * h];
        if (image.getFormat() == InputImage.IMAGE_FORMAT_NV21) {
            ByteBuffer buffer = image.getByteBuffer().duplicate();
            buffer.rewind();
            byte[] d = new byte[buffer.remaining()];
            buffer.get(d);
            for (int i = 0; i < w * h; i++) {
                int uv = w * h + (i / w / 2) * w + (i % w & ~1);
                luma[i] = d[i] & 0xff;
                cr[i] = d[uv] & 0xff;
                cb[i] = d[uv + 1] & 0xff;
            }
        } else if (image.getFormat() == InputImage.IMAGE_FORMAT_BITMAP) {
            int[] px = new int[w * h];
            image.getBitmapInternal().getPixels(px, 0, w, 0, 0, w, h);
            for (int i = 0; i < w * h; i++) {
                int r = px[i] >> 16 & 0xff, g = px[i] >> 8 & 0xff, b = px[i] & 0xff;
                luma[i] = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                cb[i] = (int) (128 - 0.169 * r - 0.331 * g + 0.5 * b);
                cr[i] = (int) (128 + 0.5 * r - 0.419 * g - 0.081 * b);
            }
        } else {
            return new ArrayList<>();
        }
        int[] rows = new int[h], cols = new int[w];
        int skin = 0;
        for (int i = 0; i < w * h; i++) {
            if (cb[i] >= 77 && cb[i] <= 127 && cr[i] >= 133 && cr[i] <= 173) {
                rows[i / w]++;
                cols[i % w]++;
                skin++;
            }
        }
        List<Face> faces = new ArrayList<>();
        if (skin * 20 < w * h) return faces;
        Rect box = new Rect(first(cols), first(rows), last(cols) + 1, last(rows) + 1);
        Float smiling = null, eyesOpen = null;
        if (classify) {
            int bw = box.width(), bh = box.height(), middle = box.left + bw / 2, leftEye = 0, rightEye = 0;
            for (int y = box.top + bh / 5; y < box.top + bh / 2; y++)
                for (int x = box.left; x < box.right; x++)
                    if (luma[y * w + x] < 60) {
                        if (x < middle) leftEye++;
                        else rightEye++;
                    }
            int enough = bw * bh / 400 + 1;
            eyesOpen = leftEye >= enough && rightEye >= enough ? 0.9f : 0.1f;
            int from = box.right, to = box.left - 1;
            for (int y = box.top + bh * 3 / 5; y < box.top + bh * 19 / 20; y++)
                for (int x = box.left; x < box.right; x++)
                    if (luma[y * w + x] < 60) {
                        from = Math.min(from, x);
                        to = Math.max(to, x);
                    }
            double[] sum = new double[2], count = new double[2];  // the mouth's middle third, its ends
            int third = (to - from + 1) / 3;
            for (int y = box.top + bh * 3 / 5; y < box.top + bh * 19 / 20; y++)
                for (int x = from; x <= to; x++)
                    if (luma[y * w + x] < 60) {
                        int part = x >= from + third && x <= to - third ? 0 : 1;
                        sum[part] += y;
                        count[part]++;
                    }
            boolean smile = count[0] > 0 && count[1] > 0 && sum[0] / count[0] - sum[1] / count[1] > bh / 50.0;
            smiling = smile ? 0.9f : 0.1f;
        }
        faces.add(new Face(box, smiling, eyesOpen, eyesOpen));
        return faces;
    }

    /** The first index whose count reaches a tenth of the largest. */
    private static int first(int[] counts) {
        int max = 0;
        for (int c : counts) max = Math.max(max, c);
        for (int i = 0; i < counts.length; i++) if (counts[i] * 10 >= max) return i;
        return 0;
    }

    private static int last(int[] counts) {
        int max = 0;
        for (int c : counts) max = Math.max(max, c);
        for (int i = counts.length - 1; i >= 0; i--) if (counts[i] * 10 >= max) return i;
        return counts.length - 1;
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
