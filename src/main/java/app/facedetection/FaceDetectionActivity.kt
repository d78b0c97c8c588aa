package app.facedetection

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.ViewModelActivity
import app.profile.photo.PhotoViewModel
import io.reactivex.disposables.Disposable
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.FaceRecognition

/**
 * Face check: the camera preview with a frame around the detected face. The photo can be taken
 * once the user, after looking straight, smiles with open eyes; subclasses say what happens to it.
 */
abstract class FaceDetectionActivity : ViewModelActivity<PhotoViewModel>(
    R.layout.activity_face_detection, PhotoViewModel::class
) {

    /** Created by SurfaceLayoutListener once the preview surface has its size. */
    @JvmField
    var faceRecognition: FaceRecognition? = null

    var recognitionDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val surface = findViewById<SurfaceView>(R.id.surface)
        surface.viewTreeObserver.addOnGlobalLayoutListener(SurfaceLayoutListener(this))
        surface.setOnClickListener(FaceSavePhotoClickListener(this))
        with(findViewById<Button>(R.id.btn_action)) {
            isEnabled = false
            setOnClickListener(RecognitionClickListener(this@FaceDetectionActivity))
        }
        viewModel.events.observe(this, RecognitionResultObserver<Event>(this))
        showHint(getString(R.string.put_face_on_center_photo))
    }

    /** Moves the face frame over rect; a smile with open eyes lets the photo be taken. */
    fun drawFace(rect: Rect, eyesIsOpen: Boolean, smiling: Boolean = false) {
        with(findViewById<View>(R.id.v_face_frame)) {
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                width = rect.width()
                height = rect.height()
                leftMargin = rect.left
                topMargin = rect.top
            }
            visibility = View.VISIBLE
        }
        val ready = smiling && eyesIsOpen
        findViewById<Button>(R.id.btn_action).isEnabled = ready
        showHint(getString(
            when {
                !eyesIsOpen -> R.string.open_eyes
                !smiling -> R.string.smile_please
                else -> R.string.face_ready
            }
        ))
    }

    fun showError(message: String) {
        findViewById<View>(R.id.v_face_frame).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btn_action).isEnabled = false
        with(findViewById<TextView>(R.id.tv_hint)) {
            text = message
            setTextColor(ContextCompat.getColor(this@FaceDetectionActivity, R.color.md_red800))
        }
    }

    fun showHint(message: String) {
        with(findViewById<TextView>(R.id.tv_hint)) {
            text = message
            setTextColor(Color.WHITE)
        }
    }

    /** Takes the photo. */
    fun onActionClick() {
        findViewById<Button>(R.id.btn_action).isEnabled = false
        faceRecognition?.savePhoto { onPhotoSaved(it) }
    }

    /** The photo has been written to path. */
    abstract fun onPhotoSaved(path: String)

    /** The photo was accepted. */
    abstract fun onRecognitionSuccess()

    override fun onDestroy() {
        recognitionDisposable?.dispose()
        faceRecognition?.release()
        super.onDestroy()
    }
}
