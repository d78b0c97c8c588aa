/*
 * Runs ML Kit face detection for the shared vision pipeline. runDetector hands each image to one
 * detector, built once from the given options. drawResults adds a FaceGraphic per detected face to
 * the overlay and then reports the count to an optional listener. stop shuts the base processor
 * down before closing the detector.
 */
package ru.solvanor.beeline_wallet.activities.identification.ml.facedetector

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import ru.solvanor.beeline_wallet.activities.identification.ml.GraphicOverlay
import ru.solvanor.beeline_wallet.activities.identification.ml.VisionProcessorBase

class FaceAndObjectDetectorProcessor(
    faceOptions: FaceDetectorOptions
) : VisionProcessorBase() {

// private var

    private var detectorListener: ((Int) -> Unit)? = null

// fields

    private val faceDetector: FaceDetector = FaceDetection.getClient (faceOptions)

// funcs

    override fun runDetector(image: InputImage): Task<List<Face>> =
        faceDetector.process(image)

    override fun onDetectionFailure(e: Exception) {
        Log.e(TAG, "Face detection failed $e")
    }

    override fun drawResults (faces: List<Face>, graphicOverlay: GraphicOverlay) {
        for (face in faces) {
            graphicOverlay.add(FaceGraphic(graphicOverlay, face))
        }
        // Runs after the graphics are added, and receives 0 when no face was found.
        detectorListener?.invoke(faces.size)
    }

    fun setListener (detectorListener: (Int) -> Unit) {
        this.detectorListener = detectorListener
    }

    override fun stop() {
        super.stop()
        faceDetector.close()
    }

    companion object {
        private const val TAG = "DetectorProcessor"
    }
}
