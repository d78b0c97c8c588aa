/*
 * Turns PIN confirmation events, such as the PincodeEvent values PinViewModel posts, into changes
 * on the host PinConfirmActivity: alerts, toasts, finishing with a result, starting face
 * recognition, or starting the SMS resend countdown. Event types not matched below are ignored,
 * since the when has no else branch. The countdown branch disables the resend link and hands it to
 * ResendCountdownTimer, whose onFinish makes it clickable again.
 */
package app.auth.pin

import android.app.Activity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.TimeUnit
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.PincodeEvent
import kg.onoi.smart_sdk.utils.ResponseWay
import kg.onoi.smart_sdk.utils.SdkHelper
import app.util.showSimpleAlert
import app.util.showToast

/**
 * Reacts to PIN confirmation events on the host activity.
 */
internal class PinEventObserver<T>(private val host: PinConfirmActivity) : Observer<T> {
    override fun onChanged(it: T) {
        when (it) {
            is PincodeEvent.NonApprovedResponseEvent -> host.showSimpleAlert(host.getString(R.string.invalid_pin))
                .also { host.findViewById<TextInputEditText>(R.id.et_pin).text?.clear() }

            is PincodeEvent.SuccessSessionResponseEvent -> {
                // The session id is stored before the callback runs, so it is already set when the
                // caller is told of the AUTH result.
                SdkHelper.sessionId = it.sessionId
                SdkHelper.actionCallback.invoke(it.sessionId, ResponseWay.AUTH)
                // The result has to be set before finish for the starting activity to receive
                // RESULT_OK.
                host.setResult(Activity.RESULT_OK)
                host.finish()
            }

            is PincodeEvent.InvalidSessionResponseEvent -> host.showToast(host.getString(R.string.unknow_exception))

            is Event.UnknownErrorEvent -> host.showToast(host.getString(R.string.unknow_exception))

            is Event.ErrorEvent -> host.showSimpleAlert(it.message)

            is PincodeEvent.SmsRepeateSuccessEvent -> host.showToast(host.getString(R.string.success_resend_sms))

            is PincodeEvent.RequestFaceRecognitionEvent -> with(it) {
                SdkHelper.sessionId = sessionId
                PinConfirmActivity.startFaceRecognition(host)
            }

            is PincodeEvent.RepeateTimeoutEvent -> with(it) {
                host.findViewById<TextView>(R.id.tv_repeate).setTextColor(
                    ContextCompat.getColor(
                        host,
                        R.color.sm_text_color
                    )
                )
                // With no listener the resend link stays inactive until
                // ResendCountdownTimer.onFinish attaches one again.
                host.findViewById<TextView>(R.id.tv_repeate).setOnClickListener(null)

                // The timeout is in seconds, so a timeout of 60 gives a 60000 ms countdown that
                // ticks once per second.
                host.resendTimer = ResendCountdownTimer(
                    host,
                    timeout,
                    TimeUnit.SECONDS.toMillis(timeout.toLong()),
                    1000L
                )

                host.resendTimer?.start()

            }
        }
    }
}
