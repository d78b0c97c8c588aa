package app.auth.pin

import android.Manifest
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.TextView
import app.common.ViewModelActivity
import app.util.getTextString
import app.util.setViewVisibility
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding3.widget.textChanges
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.Event

/**
 * PIN entry after an INN check. A permanent PIN is the user's own; otherwise the PIN comes by SMS
 * and can be sent again once the timer allows. Subclasses say how the PIN is confirmed and the
 * SMS resent.
 */
internal abstract class PinConfirmActivity : ViewModelActivity<PinViewModel>(R.layout.activity_pin, PinViewModel::class) {

    var resendTimer: CountDownTimer? = null

    protected val isPermanentPin: Boolean
        get() = intent.getBooleanExtra(EXTRA_IS_PERMANENT_PIN, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.pin_toolbar)
        findViewById<TextView>(R.id.tv_title).setText(
            if (isPermanentPin) R.string.input_permanent_pin else R.string.input_sms_pin
        )
        val pin = findViewById<TextInputEditText>(R.id.et_pin)
        pin.textChanges().subscribe(NextButtonEnabler<CharSequence>(this))
        findViewById<Button>(R.id.btn_next).setOnClickListener { confirmPin(pin.getTextString()) }
        with(findViewById<TextView>(R.id.tv_repeate)) {
            setViewVisibility(!isPermanentPin)
            setText(R.string.repeate_sms)
            setOnClickListener(ResendClickListener(this@PinConfirmActivity))
        }
        viewModel.events.observe(this, PinEventObserver<Event>(this))
    }

    /** Sends the PIN for confirmation; the result arrives as a PincodeEvent. */
    abstract fun confirmPin(pin: String)

    /** Asks for a new SMS PIN; the wait before the next one arrives as RepeateTimeoutEvent. */
    abstract fun resendSms()

    /** Called before the face check opens: the resend timer is no longer needed. */
    fun prepareFaceDetection() {
        resendTimer?.cancel()
        resendTimer = null
    }

    override fun onDestroy() {
        resendTimer?.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_INN = "INN"
        const val EXTRA_ORG_INN = "ORG_INN"
        const val EXTRA_IS_PERMANENT_PIN = "IS_PERMANENT_PIN"

        /** Asks for the camera, then opens the face check (CameraPermissionHandler decides). */
        fun startFaceRecognition(host: PinConfirmActivity) {
            RxPermissions(host).requestEach(Manifest.permission.CAMERA)
                .subscribe(CameraPermissionHandler<Permission>(host))
        }
    }
}
