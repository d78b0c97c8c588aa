/*
 * Provides a TextInputLayout with a custom error text style that adds EditText or FrameLayout
 * children and drops any other child view without reporting it.
 */
package com.jallevan.elcard.sdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import com.jallevan.elcard.sdk.R

class CustomTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextInputLayout(context, attrs, defStyleAttr)  {

    init {
        setErrorTextAppearance(R.style.EcErrorTextAppearance)
    }

    /**
     * The shorter addView overloads and XML inflation in ViewGroup route through this overload, so
     * the filter applies to them too.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        when (child) {
            is EditText, is FrameLayout -> {
                super.addView(child, index, params)
            }
            else -> { }
        }
    }


}
