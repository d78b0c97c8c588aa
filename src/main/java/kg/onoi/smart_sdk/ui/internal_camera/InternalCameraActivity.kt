/*
 * Single-shot camera screen. Once the preview surface exists, it opens the first camera of the
 * requested facing, picks the largest picture size and starts the preview. The shutter button is
 * enabled only if a camera opened. A tap takes one picture and writes the bytes to a cache file on
 * a worker thread. Back on the UI thread it signals completion, and the file path is returned as
 * the result. The camera is released when the surface is destroyed.
 */
package kg.onoi.smart_sdk.ui.internal_camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Button
import app.camera.CameraClickListener
import app.camera.CameraDoneListener
import app.camera.CameraFinishAction
import app.common.BaseActivity
import java.io.File
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.CameraSize
import kotlin.concurrent.thread

/**
 * Takes one photo with the camera of the requested facing (back by default) at its largest size
 * and returns the JPEG's path in EXTRA_PATH.
 */
class InternalCameraActivity : BaseActivity(R.layout.activity_internal_camera), SurfaceHolder.Callback {

    /**
     * Non-null only between a successful open in surfaceCreated and surfaceDestroyed.
     */
    private var camera: Camera? = null
    /**
     * Set when the picture arrives and read when the result is returned.
     */
    private var photoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.camera_toolbar, CameraFinishAction(this))
        findViewById<Button>(R.id.btn_camera).setOnClickListener(CameraClickListener(this))
        findViewById<SurfaceView>(R.id.surface).holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Falls back to the back camera when the caller gave no facing.
        val facing = intent.getIntExtra(EXTRA_FACING, Camera.CameraInfo.CAMERA_FACING_BACK)
        for (id in 0 until Camera.getNumberOfCameras()) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(id, info)
            if (info.facing != facing) continue
            // Camera.open throws a RuntimeException when it fails, for example when the camera is
            // in use; that gives null here instead of a crash.
            camera = try { Camera.open(id) } catch (e: RuntimeException) { null }
            camera?.run {
                // Largest by pixel count: 4000x3000 beats 3840x2160 because 12,000,000 >
                // 8,294,400.
                val largest = parameters.supportedPictureSizes?.map { CameraSize(it) }?.maxByOrNull { it.width * it.height }
                // getParameters returns a copy, so the changed copy has to be written back for the
                // size to take effect.
                if (largest != null) parameters = parameters.apply { setPictureSize(largest.width, largest.height) }
                // The front preview is mirrored, so its orientation is inverted: a sensor
                // orientation of 270 gives (360 - 270) % 360 = 90. A back camera uses its
                // orientation as is.
                setDisplayOrientation(
                    if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (360 - info.orientation) % 360 else info.orientation
                )
                setPreviewDisplay(holder)
                startPreview()
            }
            // Only the first camera of the wanted facing is tried, even when opening it failed.
            break
        }
        // With no camera open the button stays disabled, so a tap cannot reach
        // onCameraButtonClick.
        findViewById<Button>(R.id.btn_camera).isEnabled = camera != null
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The preview is stopped and the camera released so other apps can open it; when camera is
        // null these calls are skipped.
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    companion object {
        const val EXTRA_FACING = "FACING"
        const val EXTRA_PATH = "PATH"

        fun newIntent(context: Context, facing: Int): Intent =
            Intent(context, InternalCameraActivity::class.java).putExtra(EXTRA_FACING, facing)

        /** Takes the picture and writes it to the cache away from the main thread. */
        @JvmStatic
        fun onCameraButtonClick(activity: InternalCameraActivity) {
            // Returns without doing anything when the camera never opened or was already released.
            val camera = activity.camera ?: return
            // Disabled so a second tap cannot start another takePicture while this one is running.
            activity.findViewById<Button>(R.id.btn_camera).isEnabled = false
            camera.takePicture(null, null) { data, _ ->
                val file = File(activity.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
                // Stored on the activity before writing, so onCameraTaskDone can return its path;
                // the file is named by the current millisecond time.
                activity.photoFile = file
                thread {
                    // Written off the main thread, and the result is returned only after the write
                    // ends.
                    file.writeBytes(data)
                    activity.runOnUiThread { CameraDoneListener(activity).whenDone(Unit) }
                }
            }
        }

        /** The photo is on disk: hand its path back. */
        @JvmStatic
        fun onCameraTaskDone(activity: InternalCameraActivity) {
            // If no file was set, the extra is null while RESULT_OK is still reported.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PATH, activity.photoFile?.absolutePath))
            activity.finish()
        }
    }
}
