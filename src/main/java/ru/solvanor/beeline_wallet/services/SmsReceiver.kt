/*
 * Reads each PDU from an incoming SMS broadcast and passes text from it to a bound SmsListener.
 * The first four-digit run in the body is sent first, and then the whole body. bindListener must
 * be called before a broadcast arrives.
 */
package ru.solvanor.beeline_wallet.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage
import java.util.regex.Pattern
import ru.solvanor.beeline_wallet.fragments.registration.SmsListener

class SmsReceiver : BroadcastReceiver() {

    private var mListener: SmsListener? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        val data = intent!!.extras
        // The empty alternative lets four digits match anywhere in the body, so "Code 123456"
        // gives "1234".
        val pattern = Pattern.compile("(|^)\\d{4}")
        val pdu = data!!["pdus"] as Array<*>?

        for (i in pdu!!.indices) {
            val smsMessage = SmsMessage.createFromPdu(pdu[i] as ByteArray)
            val sender = smsMessage.displayOriginatingAddress
            val senderAddress = smsMessage.displayOriginatingAddress
            val messageBody = smsMessage.messageBody
            if (messageBody != null) {
                try {
                    val matcher = pattern.matcher(messageBody)
                    // Any exception from matching or from the listener is printed and skipped, so
                    // the full-body call below still runs.
                    if (matcher.find()) mListener!!.messageReceived(matcher.group(0))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Each PDU therefore causes up to two listener calls.
            mListener!!.messageReceived(messageBody)
        }
    }

    fun bindListener(listener: SmsListener) {
        mListener = listener
    }
}
