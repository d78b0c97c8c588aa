package kg.onoi.smart_sdk.models

import android.graphics.Rect
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shows the camera of the given facing on the surface and runs ML Kit face detection on its preview
 * frames. A face must first be seen without a smile; a smile after that is the liveness sign
 * (SmilingFaceEvent), a smile before it is unexpected. Detection stops once a photo is taken,
 * until unlockRecognitionProcess is called.
 */
class FaceRecognition(
    private val surface: SurfaceView,
    private val surfaceSize: Pair<Int, Int>,
    cameraType: Int
) : SurfaceHolder.Callback, Camera.PreviewCallback {

    private val events = PublishSubject.create<FaceRecognitionEvents>()
    val recognitionEventObserver: Observable<FaceRecognitionEvents> = events

    private val detector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .build()
    )
    private val busy = AtomicBoolean(false)
    private val locked = AtomicBoolean(false)
    @Volatile private var neutralFaceSeen = false

    private var cameraInfo = Camera.CameraInfo()
    private var camera: Camera? = openCamera(cameraType)

    init {
        if (surface.holder.surface?.isValid == true) startPreview(surface.holder)
        surface.holder.addCallback(this)
    }

    private fun openCamera(facing: Int): Camera? {
        for (id in 0 until Camera.getNumberOfCameras()) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(id, info)
            if (info.facing == facing) {
                cameraInfo = info
                return try { Camera.open(id) } catch (e: RuntimeException) { null }
            }
        }
        return null
    }

    /** Degrees the sensor image is turned against the portrait screen. */
    private fun displayRotation(): Int =
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (360 - cameraInfo.orientation) % 360
        else cameraInfo.orientation

    private fun startPreview(holder: SurfaceHolder) {
        val camera = camera ?: return
        try {
            camera.setPreviewDisplay(holder)
            camera.setDisplayOrientation(displayRotation())
            camera.setPreviewCallback(this)
            camera.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) = startPreview(holder)

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
    }

    /** Frames that arrive while one is being detected, or while locked, are dropped. */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (data == null || camera == null || locked.get() || !busy.compareAndSet(false, true)) return
        val size = camera.parameters.previewSize
        val image = InputImage.fromByteArray(data, size.width, size.height, cameraInfo.orientation, InputImage.IMAGE_FORMAT_NV21)
        detector.process(image)
            .addOnSuccessListener { onFaces(it, size.width, size.height) }
            .addOnCompleteListener { busy.set(false) }
    }

    private fun onFaces(faces: List<Face>, width: Int, height: Int) {
        if (locked.get()) return
        when {
            faces.isEmpty() -> events.onNext(FaceRecognitionEvents.NoFacesEvent())
            faces.size > 1 -> events.onNext(FaceRecognitionEvents.ManyFacesEvent())
            else -> {
                val face = faces[0]
                // The face is found in the upright frame, whose sides swap when the sensor is turned a quarter.
                val upright = cameraInfo.orientation % 180 == 90
                val frameWidth = if (upright) height else width
                val frameHeight = if (upright) width else height
                val sx = surfaceSize.first.toFloat() / frameWidth
                val sy = surfaceSize.second.toFloat() / frameHeight
                val box = face.boundingBox
                var left = box.left * sx
                var right = box.right * sx
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // The front preview is mirrored on screen.
                    left = surfaceSize.first - right.also { right = surfaceSize.first - left }
                }
                val rect = Rect(left.toInt(), (box.top * sy).toInt(), right.toInt(), (box.bottom * sy).toInt())
                val eyesOpen = (face.leftEyeOpenProbability ?: 0f) > EYE_OPEN && (face.rightEyeOpenProbability ?: 0f) > EYE_OPEN
                val smiling = (face.smilingProbability ?: 0f) > SMILING
                events.onNext(
                    when {
                        smiling && neutralFaceSeen -> FaceRecognitionEvents.SmilingFaceEvent(rect, eyesOpen)
                        smiling -> FaceRecognitionEvents.UnexpectedSmilingFaceEvent()
                        else -> {
                            if (eyesOpen) neutralFaceSeen = true
                            FaceRecognitionEvents.FaceEvent(rect, eyesOpen)
                        }
                    }
                )
            }
        }
    }

    /**
     * Takes a photo, writes it as a JPEG into the app's cache and passes its path to onSaved on the
     * main thread. Detection stays stopped until unlockRecognitionProcess.
     */
    fun savePhoto(onSaved: (String) -> Unit) {
        val camera = camera ?: return
        if (!locked.compareAndSet(false, true)) return
        camera.takePicture(null, null) { data, cam ->
            val file = File(surface.context.cacheDir, "face_${System.currentTimeMillis()}.jpg")
            file.writeBytes(data)
            cam.setPreviewCallback(this)
            cam.startPreview()
            onSaved(file.absolutePath)
        }
    }

    /** Lets detection run again, e.g. after a photo was refused. */
    fun unlockRecognitionProcess() {
        neutralFaceSeen = false
        locked.set(false)
    }

    /** Frees the camera and the detector; the object can't be used afterwards. */
    fun release() {
        surface.holder.removeCallback(this)
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
        detector.close()
        events.onComplete()
    }

    private companion object {
        const val EYE_OPEN = 0.5f
        const val SMILING = 0.7f
    }
}
