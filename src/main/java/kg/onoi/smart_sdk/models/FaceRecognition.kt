package kg.onoi.smart_sdk.models

import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.face.FaceDetector
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shows the camera of the given facing on the surface and runs face detection on its preview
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

    private val detector = FaceDetector.Builder(surface.context)
        .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
        .setTrackingEnabled(false)
        .setMode(FaceDetector.FAST_MODE)
        .build()
    private val worker = Executors.newSingleThreadExecutor()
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
        worker.execute {
            try {
                detect(data, size.width, size.height)
            } finally {
                busy.set(false)
            }
        }
    }

    private fun detect(data: ByteArray, width: Int, height: Int) {
        if (!detector.isOperational) return
        val rotation = cameraInfo.orientation / 90
        val frame = Frame.Builder()
            .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
            .setRotation(rotation)
            .build()
        val faces = detector.detect(frame)
        if (locked.get()) return
        when {
            faces.size() == 0 -> events.onNext(FaceRecognitionEvents.NoFacesEvent())
            faces.size() > 1 -> events.onNext(FaceRecognitionEvents.ManyFacesEvent())
            else -> {
                val face = faces.valueAt(0)
                // The rotated frame is upright, so its sides swap when the sensor is turned a quarter.
                val upright = rotation % 2 == 1
                val frameWidth = if (upright) height else width
                val frameHeight = if (upright) width else height
                val sx = surfaceSize.first.toFloat() / frameWidth
                val sy = surfaceSize.second.toFloat() / frameHeight
                var left = face.position.x * sx
                var right = (face.position.x + face.width) * sx
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // The front preview is mirrored on screen.
                    left = surfaceSize.first - right.also { right = surfaceSize.first - left }
                }
                val rect = Rect(left.toInt(), (face.position.y * sy).toInt(), right.toInt(),
                    ((face.position.y + face.height) * sy).toInt())
                val eyesOpen = face.isLeftEyeOpenProbability > EYE_OPEN && face.isRightEyeOpenProbability > EYE_OPEN
                val smiling = face.isSmilingProbability > SMILING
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
        worker.shutdown()
        detector.release()
        events.onComplete()
    }

    private companion object {
        const val EYE_OPEN = 0.5f
        const val SMILING = 0.7f
    }
}
