/*
 * Checks the SMS code of a phone registration. The code field, the Next button and the view
 * model's events are handled by SmsCodeInputWatcher, SmsConfirmClickListener2 and
 * SmsEventObserver. onRegistrationSuccess moves on to the registration steps. onSmsResent clears
 * the code and restarts the countdown. The resend link calls registerPhone with the number from
 * the intent and stays disabled while a 60-second CountDownTimer runs. The timer is replaced on
 * each restart and cancelled in onDestroy.
 */
package kg.onoi.smart_sdk.ui.registration_by_phone

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.TextView
import app.common.ViewModelActivity
import app.phone.PhoneRegistrationViewModel
import app.phone.SmsActivityFinishLambda
import app.phone.SmsCodeInputWatcher
import app.phone.SmsConfirmClickListener
import app.phone.SmsConfirmClickListener2
import app.phone.SmsEventObserver
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding3.widget.textChanges
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.StartVerificationResult
import kg.onoi.smart_sdk.ui.registration_steps.RegistrationStepsActivity
import kg.onoi.smart_sdk.utils.SdkHelper
import java.util.concurrent.TimeUnit

/**
 * The SMS code of a registration by phone; the code can be sent again after a minute.
 */
class RegistrationSmsConfirmationActivity : ViewModelActivity<PhoneRegistrationViewModel>(
    R.layout.activity_sms_confirm, PhoneRegistrationViewModel::class
) {

    /**
     * Kept so that a new countdown can cancel the old one and onDestroy can stop it. A running
     * CountDownTimer otherwise keeps ticking and writing to the link.
     */
    private var resendTimer: CountDownTimer? = null

    /** The registration session the code belongs to. */
    val sessionInfo: StartVerificationResult
        get() = StartVerificationResult(SdkHelper.sessionId)

    /**
     * Empty if the extra is missing; that value then also goes into the title and into any resend.
     */
    private val phone: String
        get() = intent.getStringExtra(RegistrationPhoneActivity.EXTRA_PHONE) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.sms_toolbar, SmsActivityFinishLambda(this))
        // sms_sent_to is formatted with the number as its argument.
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.sms_sent_to, phone)
        findViewById<TextInputEditText>(R.id.et_pin).textChanges().subscribe(SmsCodeInputWatcher(this))
        findViewById<Button>(R.id.btn_next).setOnClickListener(SmsConfirmClickListener2(this))
        // The link only sends the request. The countdown is restarted in onSmsResent, not here.
        findViewById<TextView>(R.id.tv_repeate).setOnClickListener { viewModel.registerPhone(phone) }
        viewModel.events.observe(this, SmsEventObserver<Event>(this))
        // The countdown starts as soon as the screen opens, because a code has just been sent.
        startResendTimer()
    }

    /** The resend link stays off until a minute has passed. */
    private fun startResendTimer() {
        // Cancelling first keeps only one timer writing to the link.
        resendTimer?.cancel()
        val link = findViewById<TextView>(R.id.tv_repeate)
        link.isEnabled = false
        // Ticks every second for 60000 ms. The label is minutes and seconds: 45500 ms gives 0 and
        // 45, shown as "00:45"; exactly 60000 would show "01:00".
        resendTimer = object : CountDownTimer(TimeUnit.SECONDS.toMillis(RESEND_SECONDS), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                link.text = getString(R.string.sms_repeate_timeout_format,
                    String.format("%02d:%02d", millisUntilFinished / 60000, millisUntilFinished / 1000 % 60))
            }

            // When the minute is up, the link is enabled again and its plain text is restored.
            override fun onFinish() {
                link.isEnabled = true
                link.setText(R.string.repeate_sms)
            }
        }.start()
    }

    /**
     * Cancelled before super.onDestroy, so no tick or finish touches the views afterwards.
     */
    override fun onDestroy() {
        resendTimer?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val RESEND_SECONDS = 60L

        @JvmStatic
        fun onConfirmClick(activity: RegistrationSmsConfirmationActivity) {
            SmsConfirmClickListener(activity).onClick(activity.findViewById(R.id.btn_next))
        }

        /** The code is right and the settings are in: on to the registration steps. */
        fun onRegistrationSuccess(activity: RegistrationSmsConfirmationActivity) {
            // Finishing removes this screen, so Back from the steps does not return to the code
            // entry.
            activity.startActivity(activity.intentFor(RegistrationStepsActivity::class))
            activity.finish()
        }

        /** A new code was sent: the old one is cleared and the wait starts again. */
        fun onSmsResent(activity: RegistrationSmsConfirmationActivity) {
            // getText can be null, hence the safe call.
            activity.findViewById<TextInputEditText>(R.id.et_pin).text?.clear()
            activity.startResendTimer()
        }
    }
}
