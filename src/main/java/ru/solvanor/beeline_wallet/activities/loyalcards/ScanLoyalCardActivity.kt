/*
 * Scans a loyalty card barcode with the camera and returns it to the calling activity. onCreate
 * sets up the scanner view, then asks for camera permission: a grant starts the camera, a denial
 * closes the screen, and the rationale case shows a dialog whose button asks again. The camera
 * stops on pause and starts again on resume. The first decoded barcode ends the screen with
 * RESULT_OK and two string extras holding its text and format name.
 */
package ru.solvanor.beeline_wallet.activities.loyalcards

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.listeners.PermissionRequesterListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.PermissionRequester

class ScanLoyalCardActivity : ToolbarActivity(), ZXingScannerView.ResultHandler {


    private fun initUI() {

        zxingView = findViewById(R.id.zxing_view)


        // Only these three symbologies are decoded; a card printed in another format is not
        // recognised.
        zxingView.setFormats(listOf(BarcodeFormat.CODE_128, BarcodeFormat.EAN_13, BarcodeFormat.CODABAR))
        // Decoded barcodes are delivered to handleResult of this activity.
        zxingView.setResultHandler(this)
        zxingView.setAutoFocus(true)
        zxingView.setAspectTolerance(0.3f)


        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
    }


    private fun requestPermission() {
        requester = PermissionRequester(object : PermissionRequesterListener {

            override fun onDeny(permission: String) {
                // Without the camera this screen has nothing to do, so a denial closes it without
                // a result.
                finish()
            }

            override fun onGrant(permission: String) {
                zxingView.startCamera()
                zxingView.resumeCameraPreview(this@ScanLoyalCardActivity)

            }

            override fun onShouldShowRequestRationale(permission: String) {
                DialogUtils.showAlertDialog(this@ScanLoyalCardActivity, getString(R.string.camera), getString(R.string.we_need_camera_permission_for_loyal_cards), object : DialogListener {
                    override fun onButtonClick() {
                        // Repeats the request, which again ends in a grant, a denial or this
                        // dialog.
                        requester.request(this@ScanLoyalCardActivity)
                    }
                })
            }
        }, Manifest.permission.CAMERA)

        requester.request(this)

    }


    /**
     * Assigned in requestPermission before its first use inside the callbacks.
     */
    private lateinit var requester: PermissionRequester
    private lateinit var zxingView: ZXingScannerView


    /**
     * Finishing right after the first decode means at most one barcode is returned per visit.
     */
    override fun handleResult(rawResult: Result) {

        val intent = Intent()

        intent.putExtra("loyal_cards_barcode", rawResult.text)
        // The format goes out as the enum constant name, such as EAN_13, so the receiver can
        // restore it with BarcodeFormat.valueOf.
        intent.putExtra("loyal_cards_barcode_format", rawResult.barcodeFormat.name)


        setResult(Activity.RESULT_OK, intent)


        finish()

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_loyal_card)


        initUI()


        requestPermission()

    }


    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the screen leaves the foreground.
        zxingView.stopCamera()
    }


    override fun onResume() {
        super.onResume()
        // Restarts the camera after each pause and hands the preview this activity as result
        // handler again.
        zxingView.startCamera()
        zxingView.resumeCameraPreview(this)
    }

}
