/*
 * Compound input field that inflates stated_edit_view and applies the StatedEditText XML
 * attributes to its TextInputLayout and TextInputEditText. It also offers helpers to read the
 * text, show errors, set the hint and limit the length. Child views are looked up by id on each
 * access rather than cached.
 */
package kg.onoi.smart_sdk.custom_view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.util.getTextString
import kg.onoi.smart_sdk.R


class StatedEditText(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    /**
     * Looked up on every access, so it is valid only after the init block has inflated the layout.
     */
    val editText: TextInputEditText
        get() = findViewById(R.id.et_text)
    val text: String
        get() = editText.getTextString()

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.stated_edit_view, this, true)
        // This must follow the inflate call, because applyAttributes finds til_text, et_text and
        // tv_bottom_hint by id and would fail before they exist.
        applyAttributes(attributeSet)
        findViewById<TextInputEditText>(R.id.et_text).addTextChangedListener(InputTextWatcher())
    }

    fun applyAttributes(attrs: AttributeSet) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.StatedEditText)
        val editText = findViewById<TextInputEditText>(R.id.et_text)
        // Falls back to plain text input when android:inputType is not set in XML.
        editText.inputType = attributes.getInt(
                R.styleable.StatedEditText_android_inputType, InputType.TYPE_CLASS_TEXT)

        if (attributes.hasValue(R.styleable.StatedEditText_title)) {
            val textInputLayout = findViewById<TextInputLayout>(R.id.til_text)
            textInputLayout.hint = attributes.getString(R.styleable.StatedEditText_title)
        }
        if (attributes.hasValue(R.styleable.StatedEditText_error)) {
            findViewById<TextInputLayout>(R.id.til_text)
                    .error = attributes.getString(R.styleable.StatedEditText_error)
        }
        // Turns the counter on and sets its limit; the default of 0 is never used, because the
        // value is known to exist here.
        if (attributes.hasValue(R.styleable.StatedEditText_counterLength)) {
            val textInputLayout = findViewById<TextInputLayout>(R.id.til_text)
            textInputLayout.isCounterEnabled = true
            textInputLayout.counterMaxLength = attributes.getInt(
                    R.styleable.StatedEditText_counterLength, 0
            )
        }
        // Only the attribute's presence is checked, so any value triggers this. After 300 ms the
        // field takes focus and the soft keyboard is requested with SHOW_IMPLICIT.
        if (attributes.hasValue(R.styleable.StatedEditText_needFocus)) {

            findViewById<TextInputEditText>(R.id.et_text).postDelayed( {
                findViewById<TextInputEditText>(R.id.et_text).requestFocus()
                val view: View = findViewById(R.id.et_text)
                val imm = view.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }, 300)
        }

        // The bottom hint TextView is made visible only when a hint text is supplied.
        if (attributes.hasValue(R.styleable.StatedEditText_bottom_hint)) {
            val hintTV = findViewById<TextView>(R.id.tv_bottom_hint)
            hintTV.text = attributes.getString(R.styleable.StatedEditText_bottom_hint)
            hintTV.visibility = View.VISIBLE
        }
        // Returns the TypedArray to its pool, so no attribute may be read after this.
        attributes.recycle()
    }

    fun addTextWatcher(textWatcher: TextWatcher) {
        findViewById<TextInputEditText>(R.id.et_text).addTextChangedListener(textWatcher)
    }

    fun showError(message: String) {
        val layout = findViewById<TextInputLayout>(R.id.til_text)
        layout.error = message
        layout.isErrorEnabled = true
    }

    /**
     * Replaces every existing input filter with a single length limit; for example, 10 caps the
     * input at 10 characters.
     */
    fun setMaxLength(maxLength: Int) {
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    inner class InputTextWatcher() : app.common.EmptyTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    fun setTitle(resId: Int) {
        setTitle(context.getString(resId))
    }

    fun setTitle(title: String) {
        val layout = findViewById<TextInputLayout>(R.id.til_text)
        layout.hint = title
    }
}
