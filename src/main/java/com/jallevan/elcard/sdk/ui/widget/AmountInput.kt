/*
 * Provides a decimal-number field for money amounts, with a formatting watcher and a validator.
 * The amount and rawAmount getters re-parse the field's current value on each read, and the
 * validator checks rawAmount rather than the string it is passed.
 */
package com.jallevan.elcard.sdk.ui.widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import com.jallevan.elcard.sdk.R
import com.jallevan.elcard.sdk.input.watcher.AmountFormatWatcher
import java.math.BigDecimal

class AmountInput
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitledInput(context, attrs, defStyleAttr) {

    // Unparseable text, such as a lone ".", falls back to zero instead of throwing.
    val amount: BigDecimal
        get() = try {
            BigDecimal(value)
        } catch (e: NumberFormatException) {
            BigDecimal(0)
        }

    // Scales to hundredths and truncates: "12.345" gives 1234.5, stored as 1234.
    val rawAmount: Long
        get() = amount.times(BigDecimal(100)).toLong()

    init {
        setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        uiEditText.addTextChangedListener(AmountFormatWatcher())
        validator = { input ->
            when {
                input.isEmpty() -> context.getString(R.string.ec_error_input_amount)
                // Amounts below one hundredth fail, since "0.004" yields a rawAmount of 0.
                rawAmount > 0 -> null
                else -> context.getString(R.string.ec_error_invalid_amount)
            }
        }
    }
}
