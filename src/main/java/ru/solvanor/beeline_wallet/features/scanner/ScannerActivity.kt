/*
 * Runs a full-screen camera barcode scanner and hands the first decoded value and its format name
 * back to the calling activity as its result. onCreate reads an optional close-button label,
 * initUI sets up the views, and then requestPermission starts the camera-permission flow.
 * PermissionRequester drives that flow and gets the system's answer through
 * onRequestPermissionsResult. The camera is started when permission is granted and on every
 * resume, and it is stopped on pause.
 */
package ru.solvanor.beeline_wallet.features.scanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.listeners.PermissionRequesterListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.PermissionRequester

class ScannerActivity : ToolbarActivity(), ZXingScannerView.ResultHandler {

    private lateinit var closeButton: TextView
    private lateinit var requester: PermissionRequester

    private lateinit var zxingView: ZXingScannerView
    private var closeButtonText = ""

    companion object {
        val KEY_SCAN_RESULT_VALUE = "scanner_activity_value"
        val KEY_SCAN_RESULT_FORMAT = "scanner_activity_format"
        val KEY_CLOSE_BUTTON_NAME = "scanner_activity_close_button"
    }

    /**
     * Always returns RESULT_OK with both extras. The close button passes two empty strings, so the
     * caller sees an empty value rather than a cancel. The back button finishes without setting a
     * result, so the caller gets Android's default RESULT_CANCELED.
     */
    private fun closeWithResult(value : String, format : String) {
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(KEY_SCAN_RESULT_VALUE, value)
                .putExtra(KEY_SCAN_RESULT_FORMAT, format))
        finish()
    }

    private fun initUI() {
        closeButton = findViewById(R.id.closeButton)
        zxingView = findViewById(R.id.zxing_view)

        // Only these five formats are decoded, and codes in any other format are ignored.
        zxingView.setFormats(listOf(BarcodeFormat.QR_CODE, BarcodeFormat.ITF, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13, BarcodeFormat.CODABAR))
        zxingView.setResultHandler(this)
        zxingView.setAutoFocus(true)

        // Loosens how closely the camera preview size's aspect ratio must match the view's.
        zxingView.setAspectTolerance(0.3f)

        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }
        // The close button appears only when the caller passed a non-blank label under
        // KEY_CLOSE_BUTTON_NAME.
        if (closeButtonText.isNotBlank()) {
            closeButton.text = closeButtonText
            closeButton.setVisible(true)
            closeButton.setOnClickListener { closeWithResult("", "") }
        }
    }

    private fun requestPermission() {
        requester = PermissionRequester(object : PermissionRequesterListener {

            // Set once the rationale dialog has appeared. After that, a denial finishes the
            // activity at once instead of showing a second dialog.
            private var rationaleShown = false

            override fun onGrant(permission: String) {
                // resumeCameraPreview re-registers this activity as the result handler after the
                // camera starts.
                zxingView.startCamera()
                zxingView.resumeCameraPreview(this@ScannerActivity)
            }

            override fun onDeny(permission: String) {
                if (!rationaleShown) {
                    DialogUtils.showAlertDialog(this@ScannerActivity, getString(R.string.camera), getString(R.string.you_denied_using_camera), object : DialogListener {
                        override fun onButtonClick() {
                            finish()
                        }
                    })
                } else finish()
            }

            override fun onShouldShowRequestRationale(permission: String) {
                rationaleShown = true
                // The dialog's button asks for the permission again, and the outcome returns
                // through onRequestPermissionsResult to the same requester.
                DialogUtils.showAlertDialog(this@ScannerActivity, getString(R.string.camera), getString(R.string.we_need_camera_permission_for_loyal_cards), object : DialogListener {
                    override fun onButtonClick() {
                        requester.request(this@ScannerActivity)
                    }
                })
            }

        }, Manifest.permission.CAMERA)
        // requester must be assigned before this call, because the rationale callback and
        // onRequestPermissionsResult both read it.
        requester.request(this)
    }

    override fun handleResult(rawResult: Result) {
        closeWithResult(rawResult.text, rawResult.barcodeFormat.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)
        // Falls back to an empty label when the intent has no extras or no such key, and that
        // hides the close button.
        closeButtonText = intent?.extras?.getString(KEY_CLOSE_BUTTON_NAME, "") ?: ""
        initUI()
        // initUI must run first, because the grant callback uses zxingView, which initUI assigns.
        requestPermission()
    }

    override fun onPause() {
        super.onPause()
        zxingView.stopCamera()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        requester.onResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        zxingView.startCamera()
        zxingView.resumeCameraPreview(this@ScannerActivity)
    }
}
