/*
 * Counts down the wait before an SMS can be resent, writing the time left into tv_repeate on each
 * tick. On finish it restores the link color and text and attaches the click listener that
 * PinEventObserver removed when starting the timer.
 */
package app.auth.pin

import android.os.CountDownTimer
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.concurrent.TimeUnit
import kg.onoi.smart_sdk.R

/**
 * Shows the time left before the SMS can be resent; restores the resend link on finish.
 */
internal class ResendCountdownTimer(
    private val host: PinConfirmActivity,
    /** Not used by the timer itself. */
    timeout: Int,
    millisInFuture: Long,
    countDownInterval: Long,
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // Minutes plus the leftover seconds: 75000 ms gives 1 minute and 75 − 60 = 15 seconds,
        // shown as "01:15".
        val time = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
        )

        host.findViewById<TextView>(R.id.tv_repeate).text =
            host.getString(R.string.sms_repeate_timeout_format, time)
    }

    override fun onFinish() {
        with(host.findViewById<TextView>(R.id.tv_repeate)) {
            setTextColor(ContextCompat.getColor(host, R.color.sm_control_color))
            // From here a click calls resendSms.
            setOnClickListener { host.resendSms() }
            text = host.getString(R.string.repeate_sms)
        }
    }
}
