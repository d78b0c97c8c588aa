package kg.onoi.smart_sdk.ui.document_recognition

import android.os.Bundle
import android.view.SurfaceView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.common.BaseActivity
import app.util.FunctionDialogConfirmListener
import app.velretro.DocumentRecognitionRunnable
import app.velretro.FinishActivityAction
import app.velretro.FinishActivityCallback
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar

/**
 * Passport recognition with the Smart IDReader engine. Its native library is not part of this
 * build (biz.smartengines.smartid.swig runs on a stand-in without recognition), so the screen says
 * so and returns without a result; the passport data is then typed in by hand.
 */
class DocumentRecognitionActivity : BaseActivity(R.layout.activity_document_recognition) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.recognition_toolbar, FinishActivityAction(this))
        // Started once the views are laid out.
        findViewById<SurfaceView>(R.id.surface).post(DocumentRecognitionRunnable(this))
    }

    fun startDocumentRecognition() {
        findViewById<TextView>(R.id.tv_status).setText(R.string.recognition_unavailable)
        AlertDialog.Builder(this)
            .setMessage(R.string.recognition_unavailable)
            .setPositiveButton(R.string.enter_manually, FunctionDialogConfirmListener(FinishActivityCallback(this)))
            .setCancelable(false)
            .show()
    }

    companion object {
        @JvmStatic
        fun runDeferredAction(activity: DocumentRecognitionActivity) {
            if (!activity.isFinishing) activity.startDocumentRecognition()
        }
    }
}
