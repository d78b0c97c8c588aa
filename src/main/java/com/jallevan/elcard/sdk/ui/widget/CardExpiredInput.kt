package com.jallevan.elcard.sdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import com.jallevan.elcard.sdk.R
import com.jallevan.elcard.sdk.input.watcher.ExpiryDateWatcher
import java.util.Calendar
import java.util.Date

class CardExpiredInput
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitledInput(context, attrs, defStyleAttr) {

    companion object {
        // Maximum number of years ahead an expiry date may lie
        private const val MAX_CARD_EXPIRY = 6
    }

    val date: Date
        get() {
            val value = uiEditText.text.toString()
            // Date(0) is the sentinel for unparseable input, which the validator treats as
            // invalid.
            if (value.isEmpty()) return Date(0)
            val dateRaw = value.split("/".toRegex()).map{ it.trim() }.dropLastWhile { it.isEmpty() }
            if (dateRaw.size < 2) return Date(0)
            val calendar = Calendar.getInstance()
            // Two-digit year maps into the 2000s and the month is zero-based, so "03/27" becomes 1
            // March 2027 at midnight. Non-numeric parts or a month outside 1-12 yield the sentinel.
            val month = dateRaw[0].toIntOrNull() ?: return Date(0)
            val year = dateRaw[1].toIntOrNull() ?: return Date(0)
            if (month !in 1..12) return Date(0)
            calendar.set(2000 + year, month - 1, 1,0,0,0)
            return calendar.time
        }

    init {
        uiEditText.addTextChangedListener(ExpiryDateWatcher())
        uiEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
        validator = {input ->
            when {
                input.isEmpty() -> context.getString(R.string.ec_error_empty_card_expired)
                date.time == 0L -> context.getString(R.string.ec_error_invalid_card_expired)
                // Expiry is the first of the month, so a card is reported expired only once its
                // printed month has passed.
                date.before(Calendar.getInstance().apply {
                    set(Calendar.DAY_OF_MONTH, 1)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.time) -> context.getString(R.string.ec_error_card_expired)
                else -> {
                    val calendar = Calendar.getInstance()
                    // Upper bound is the current moment plus six years; later dates are rejected
                    // as invalid, not expired.
                    calendar.add(Calendar.YEAR, MAX_CARD_EXPIRY)
                    if (date.after(calendar.time)) {
                        context.getString(R.string.ec_error_invalid_card_expired)
                    } else {
                        null
                    }
                }
            }
        }
    }

    override val layoutFile: Int
        get() = R.layout.ec_widget_wrapped_titled_input

}
