/*
 * Waits for the first layout pass of the surface view, then builds a FaceRecognition sized to that
 * surface with the SDK's camera type and subscribes to its event stream. The host holds both the
 * recognizer and the subscription. Each event is turned into a face outline, an error message or a
 * hint on the host screen.
 */
package app.facedetection

import android.view.SurfaceView
import android.view.ViewTreeObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.models.FaceRecognition
import kg.onoi.smart_sdk.models.FaceRecognitionEvents
import kg.onoi.smart_sdk.utils.SdkHelper

// Starts face recognition once the surface has its size and routes its events to the screen.
class SurfaceLayoutListener(private val host: FaceDetectionActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Unregisters itself first, because global layout fires on every layout pass; without this
        // each pass would create another recognizer and subscription.
        host.findViewById<SurfaceView>(R.id.surface).viewTreeObserver.removeOnGlobalLayoutListener(this@SurfaceLayoutListener)
        host.faceRecognition = FaceRecognition(
            host.findViewById(R.id.surface),
            Pair(host.findViewById<SurfaceView>(R.id.surface).width, host.findViewById<SurfaceView>(R.id.surface).height),
            SdkHelper.cameraType
        )
        // Subscription work runs on a single background scheduler, while events are delivered on
        // the main thread so the host can update its views.
        host.recognitionDisposable = host.faceRecognition?.recognitionEventObserver
            ?.subscribeOn(Schedulers.single())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                // Event types not matched by any branch are ignored.
                when (it) {
                    is FaceRecognitionEvents.FaceEvent -> {
                        host.drawFace(it.rect, it.eyesIsOpen)
                    }
                    is FaceRecognitionEvents.SmilingFaceEvent -> {
                        // Same as a plain face event, but the extra true marks the face as
                        // smiling.
                        host.drawFace(it.rect, it.eyesIsOpen, true)
                    }
                    is FaceRecognitionEvents.ManyFacesEvent -> {
                        host.showError(host.getString(R.string.many_faces_error))
                    }
                    is FaceRecognitionEvents.UnexpectedSmilingFaceEvent -> {
                        host.showError(host.getString(R.string.dont_smile))
                    }
                    is FaceRecognitionEvents.NoFacesEvent -> {
                        host.showHint(host.getString(R.string.put_face_on_center_photo))
                    }
                }
            }
    }
}
