/*
 * Handles the SMS PIN step of phone sign-in. The phone number arrives as an intent extra without
 * its leading plus, which is added back when the SMS is requested again. PIN input, the Next
 * button and view-model events are passed to listener and observer objects, while a broadcast
 * receiver reads incoming SMS for as long as it stays registered. A non-null sessionId ends the
 * flow: it publishes the session, reports RESULT_OK and closes the screen.
 */
package kg.onoi.smart_sdk.ui.auth_by_phone

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Telephony
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.auth.phone.AuthByPhoneViewModel
import app.auth.phone.AuthSmsConfirmClickListener
import app.auth.phone.FinishSmsConfirmAction
import app.auth.phone.PinConfirmClickListener
import app.auth.phone.PinInputConsumer
import app.auth.phone.SmsConfirmObserver
import app.auth.phone.SmsPermissionConsumer
import app.common.ViewModelActivity
import app.util.FunctionDialogConfirmListener
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding3.widget.textChanges
import com.tbruyelle.rxpermissions2.RxPermissions
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.utils.ResponseWay
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * Second step of signing in by phone: the PIN that came by SMS. An incoming SMS with a code fills
 * the field by itself. Once the PIN gives a session, the host gets it.
 */
class AuthSmsConfirmActivity : ViewModelActivity<AuthByPhoneViewModel>(
    R.layout.activity_sms_confirm, AuthByPhoneViewModel::class
) {

    /**
     * Kept so it can be unregistered later; null whenever no receiver is registered.
     */
    private var smsReceiver: BroadcastReceiver? = null

    /** Setting a session finishes the sign-in. */
    var sessionId: String? = null
        set(value) {
            field = value
            // Null is stored but does nothing more. A session goes into SdkHelper first and then
            // to the host's callback tagged AUTH. RESULT_OK is set before closeScreen so the
            // caller receives it.
            if (value != null) {
                SdkHelper.sessionId = value
                SdkHelper.actionCallback.invoke(value, ResponseWay.AUTH)
                setResult(Activity.RESULT_OK)
                closeScreen()
            }
        }

    /**
     * The extra key is the canonical name of String, the same key start() writes. A missing extra
     * gives an empty string, so the title then shows an empty number.
     */
    private val phone: String
        get() = intent.getStringExtra(String::class.java.canonicalName) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.sms_toolbar, FinishSmsConfirmAction(this))
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.sms_sent_to, phone)
        // Every edit of the PIN field is passed to PinInputConsumer, including text the SMS
        // receiver puts there.
        findViewById<TextInputEditText>(R.id.et_pin).textChanges().subscribe(PinInputConsumer(this))
        findViewById<Button>(R.id.btn_next).setOnClickListener(AuthSmsConfirmClickListener(this))
        with(findViewById<TextView>(R.id.tv_repeate)) {
            setText(R.string.repeate_sms)
            // The stored number has no plus sign, so one is prepended for the lookup that asks for
            // a new SMS.
            setOnClickListener { viewModel.findUser("+$phone") }
        }
        viewModel.events.observe(this, SmsConfirmObserver(this))
        // Registered last, after the views exist, because the receiver writes into et_pin.
        registerSmsObserver()
    }

    /** Listens for incoming SMS again and puts the first 4 to 6 digit code into the PIN field. */
    fun registerSmsObserver() {
        // Any earlier receiver is dropped first, so repeated calls cannot stack receivers that
        // would each fill the field.
        unregisterSmsObserver()
        smsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A broadcast can hold several message parts. Each part is searched, so the last
                // part that contains a code decides the field.
                Telephony.Sms.Intents.getMessagesFromIntent(intent)?.forEach { message ->
                    Regex("\\d{4,6}").find(message?.messageBody ?: "")?.let {
                        // find takes the first run of 4 to 6 digits. In "code 1234567" it matches
                        // 123456. A 3-digit number matches nothing and leaves the field as it is.
                        findViewById<TextInputEditText>(R.id.et_pin).setText(it.value)
                    }
                }
            }
        }
        // Registered on the activity, so it has to be unregistered before the activity goes away;
        // onDestroy does this.
        registerReceiver(smsReceiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
    }

    private fun unregisterSmsObserver() {
        // Unregistering only when a receiver exists avoids the IllegalArgumentException Android
        // throws for an unknown receiver.
        smsReceiver?.let { unregisterReceiver(it) }
        smsReceiver = null
    }

    /** The face check is about to open: no more SMS are expected here. */
    fun onPermissionGranted() {
        unregisterSmsObserver()
    }

    override fun onDestroy() {
        // Done before super.onDestroy so the receiver does not outlive the activity.
        unregisterSmsObserver()
        super.onDestroy()
    }

    companion object {
        fun start(activity: Activity, phone: String) {
            // The number is stored under the canonical String name, matching the phone getter.
            activity.startActivity(
                Intent(activity, AuthSmsConfirmActivity::class.java).putExtra(String::class.java.canonicalName, phone)
            )
        }

        @JvmStatic
        fun onConfirmClick(activity: AuthSmsConfirmActivity) {
            // Runs the PIN confirmation as if btn_next had been clicked, passing that button as
            // the view.
            PinConfirmClickListener(activity).onClick(activity.findViewById(R.id.btn_next))
        }

        /** Asks for the camera; SmsPermissionConsumer opens the face check or explains the refusal. */
        fun startFaceRecognition(activity: AuthSmsConfirmActivity, needSecretWord: Boolean) {
            // requestEach emits one result for each permission asked; with only CAMERA requested,
            // the consumer gets one result for each request.
            RxPermissions(activity).requestEach(Manifest.permission.CAMERA)
                .subscribe(SmsPermissionConsumer(activity, needSecretWord))
        }

        /** Explains that the camera is needed; OK runs action. */
        @JvmStatic
        fun showPermissionDialog(activity: AuthSmsConfirmActivity, action: () -> Unit) {
            // Cancel has no listener, so it only dismisses the dialog.
            AlertDialog.Builder(activity)
                .setMessage(R.string.take_permission_message)
                .setPositiveButton(android.R.string.ok, FunctionDialogConfirmListener(action))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
}
