package ru.solvanor.beeline_wallet.activities.identification.ml;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Feeds NV21 camera frames to a detector one at a time. A frame that arrives while another is being
 * detected waits, and a newer one replaces it, so the detector always gets the latest frame.
 * Results and failures are handled on the main thread, and not at all after stop().
 */
public abstract class VisionProcessorBase implements VisionImageProcessor {

    private final ScopedExecutor executor = new ScopedExecutor(TaskExecutors.MAIN_THREAD);

    private boolean isShutdown;

    private ByteBuffer latestImage;
    private FrameMetadata latestImageMetaData;
    private boolean isProcessing;

    @Override
    public synchronized void processByteBuffer(
            ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
        latestImage = data;
        latestImageMetaData = frameMetadata;
        if (!isProcessing) {
            processLatestImage(graphicOverlay);
        }
    }

    private synchronized void processLatestImage(GraphicOverlay graphicOverlay) {
        ByteBuffer data = latestImage;
        FrameMetadata frameMetadata = latestImageMetaData;
        latestImage = null;
        latestImageMetaData = null;
        isProcessing = data != null && !isShutdown;
        if (!isProcessing) {
            return;
        }
        InputImage image = InputImage.fromByteBuffer(data, frameMetadata.getWidth(),
                frameMetadata.getHeight(), frameMetadata.getRotation(), InputImage.IMAGE_FORMAT_NV21);
        runDetector(image)
                .addOnSuccessListener(executor, results -> {
                    graphicOverlay.clear();
                    drawResults(results, graphicOverlay);
                    graphicOverlay.postInvalidate();
                })
                .addOnFailureListener(executor, e -> {
                    graphicOverlay.clear();
                    onDetectionFailure(e);
                })
                .addOnCompleteListener(executor, task -> processLatestImage(graphicOverlay));
    }

    @Override
    public void stop() {
        executor.shutdown();
        synchronized (this) {
            isShutdown = true;
        }
    }

    protected abstract Task<List<Face>> runDetector(InputImage image);

    protected abstract void drawResults(List<Face> results, GraphicOverlay graphicOverlay);

    protected abstract void onDetectionFailure(Exception e);
}
