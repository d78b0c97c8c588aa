/*
 * Provides a numeric field for a card CVV that is validated against a fixed three-digit pattern
 * and drawn with the wrapped titled-input layout.
 */
package com.jallevan.elcard.sdk.ui.widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import com.jallevan.elcard.sdk.R

class CardCVVInput
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitledInput(context, attrs, defStyleAttr) {

    init {
        setInputType(InputType.TYPE_CLASS_NUMBER)
        // matches() tests the whole string, so "12" and "1234" both fail, and null means valid.
        validator = { input ->
            when {
                // CVV must be exactly three digits
                !"\\d{3}".toRegex().matches(input) -> context.getString(R.string.ec_error_empty_cvv)
                else -> null
            }
        }
    }

    // Replaces the parent's default layout resource.
    override val layoutFile: Int
        get() = R.layout.ec_widget_wrapped_titled_input
}
