/*
 * Provides a card number field with a digit-only filter and a spacing watcher. Its validator
 * reports an empty field first, then checks the space-free number against the Luhn check and a
 * leading-digit rule.
 */
package com.jallevan.elcard.sdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.jallevan.elcard.sdk.R
import com.jallevan.elcard.sdk.input.filter.DigitInputFilter
import com.jallevan.elcard.sdk.input.luhn.isValid
import com.jallevan.elcard.sdk.input.watcher.CardNumberWatcher

class CardPanInput
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitledInput(context, attrs, defStyleAttr) {


    // Strips the spaces that the watcher inserts, so the checks see digits only.
    val cardPan: String
        get() = uiEditText.text.toString().replace(" ", "")

    init {
        uiEditText.addTextChangedListener(CardNumberWatcher())
        addInputFilter(DigitInputFilter())
        validator = { input ->
            when {
                input.isEmpty() -> context.getString(R.string.ec_error_empty_card_pan)
                // Accept only Luhn-valid numbers whose first digit is 9 or 6
                cardPan.isValid()
                        && cardPan.toCharArray().map(Character::getNumericValue).let {
                    // For example, "4111 1111 1111 1111" passes the Luhn check but starts with 4,
                    // so it is rejected.
                    listOf(9, 6).contains(it[0])
                } -> null

                else -> context.getString(R.string.ec_error_card_data_invalid)
            }
        }
    }
}
