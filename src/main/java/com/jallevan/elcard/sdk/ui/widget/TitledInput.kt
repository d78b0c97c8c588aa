/*
 * Compound LinearLayout that inflates a title plus a TextInputLayout and then reads styled
 * attributes to set hint, title, error space, max length, text color, input type, text size and
 * floating hint. Child views are looked up by id and kept in a map, so the accessor properties
 * resolve against the inflated layout. Validation runs through isValid, getError and showError: a
 * validator lambda, when set, decides alone; otherwise only the required flag and an empty value
 * matter. Filters and text watchers go straight to the inner EditText.
 */
package com.jallevan.elcard.sdk.ui.widget

import android.content.Context
import android.graphics.Rect
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import com.jallevan.elcard.sdk.R

/**
 * Виджет, представляющий собой поле ввода с заголовком над ним
 * Дочерние классы могут задать свой layout, переопределив layoutFile
 *
 * Разметка инфлейтится при создании виджета, поэтому в дочерних
 * классах к его элементам можно обращаться сразу
 */
open class TitledInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Keyed by view id and filled on first lookup, so later property reads skip findViewById.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Read in init to inflate the layout; an override must still contain wg_layout as a
     * TextInputLayout with an edit text and wg_title as a TextView, or the casts below fail.
     */
    protected open val layoutFile: Int
        get() = R.layout.ec_widget_titled_input

    /**
     * Returns an error message for the given text, or null when the text is valid; when set, it
     * replaces the required check in isValid and getError.
     */
    var validator: ((String) -> String?)? = null

    private fun findCachedView(id: Int) = viewCache[id] ?: findViewById<View>(id).also {
        viewCache[id] = it
    }

    /**
     * The double-bang throws if the TextInputLayout has no edit text attached.
     */
    protected val uiEditText: EditText
        get() = findCachedView(R.id.wg_layout).let { it as TextInputLayout }.editText!!

    protected val uiTextLayout
        get() = findCachedView(R.id.wg_layout).let { it as TextInputLayout }

    protected val uiTitle
        get() = findCachedView(R.id.wg_title).let { it as TextView }


    init {
        LayoutInflater.from(context).inflate(layoutFile, this, true)
        // Attributes are applied after inflation so the child views already exist; recycle in
        // finally releases the TypedArray even if a setter throws.
        with(context.obtainStyledAttributes(attrs, R.styleable.ec_TitledInput, defStyleAttr, 0)) {
            try {
                getString(R.styleable.ec_TitledInput_ec_wg_hint)?.let {
                    uiEditText.hint = it
                }
                getString(R.styleable.ec_TitledInput_ec_wg_title)?.let {
                    uiTitle.text = it
                }

                // The error area stays enabled unless the attribute turns it off.
                val isErrorEnabled = getBoolean(R.styleable.ec_TitledInput_ec_wg_error_enabled, true)
                uiTextLayout.isErrorEnabled = isErrorEnabled

                // Zero, the value when the attribute is absent, or a negative number means no
                // limit; 16 adds a LengthFilter(16).
                val withMaxLength = getInt(R.styleable.ec_TitledInput_ec_wg_max_length, 0)
                if (withMaxLength > 0) {
                    setMaxLength(withMaxLength)
                }

                val textColor = getColor(R.styleable.ec_TitledInput_ec_wg_text_color,
                    ContextCompat.getColor(context, R.color.ec_textPrimary))

                uiEditText.setTextColor(textColor)
                // An absent attribute gives 0, plain text; 4 and 5 both map to the phone class,
                // and other values leave the layout's own input type.
                when (getInt(R.styleable.ec_TitledInput_ec_wg_input_type, 0)) {
                    0 -> setInputType(InputType.TYPE_CLASS_TEXT)
                    1 -> setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                    2 -> setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    3 -> setInputType(InputType.TYPE_CLASS_NUMBER)
                    4 -> setInputType(InputType.TYPE_CLASS_PHONE)
                    5 -> setInputType(InputType.TYPE_CLASS_PHONE)
                }
                // A value of zero keeps the text size set by the layout; the dimension is in pixels.
                val textSize = getDimension(R.styleable.ec_TitledInput_ec_wg_text_size, 0f)
                if (textSize > 0f) {
                    uiEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
                // The floating hint is off unless the attribute enables it.
                val hintEnabled = getBoolean(R.styleable.ec_TitledInput_ec_wg_hint_enabled, false)

                uiTextLayout.isHintEnabled = hintEnabled

            } finally {
                recycle()
            }
        }
    }

    fun addInputFilter(filter: InputFilter) {
        // The new filter is placed ahead of the existing ones, so it sees input before them.
        uiEditText.filters = arrayOf(filter).plus(uiEditText.filters)
    }

    fun addTextWatcher(watcher: TextWatcher) {
        uiEditText.addTextChangedListener(watcher)
    }

    /**
     * Если задан валидатор, поле валидно, когда он не вернул ошибку;
     * иначе проверяется только обязательность заполнения
     */
    fun isValid(): Boolean {
        // With a validator, the field is valid exactly when it returns null. Without one, the
        // expression is true when not required, or when required and non-empty.
        validator?.let { return it.invoke(value) == null }
        return required && value.isNotEmpty() || !required
    }

    fun showError() {
        // A null error from getError clears any message shown before.
        uiTextLayout.error = getError()
    }

    fun getError(): String? {
        // Without a validator, the only possible error is the empty-field message for a required
        // field.
        validator?.let { return it.invoke(uiEditText.text.toString()) }
        return if (required && uiEditText.text.isNullOrEmpty()) context.getString(R.string.ec_error_empty_field) else null
    }

    /**
     * Определяет, обязательно ли это поле для заполнения
     */
    var required = false

    /**
     * Значение поля ввода
     */
    var value: String
        get() = uiEditText.text.toString()
        set(value) {
            uiEditText.setText(value)
        }

    /**
     * Focus goes to the inner edit text first; the result returned is the layout's own request.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        uiEditText.requestFocus(direction, previouslyFocusedRect)
        return super.requestFocus(direction, previouslyFocusedRect)
    }

    /**
     * Установить тип ввода
     */
    fun setInputType(type: Int) {
        uiEditText.inputType = type
    }

    /**
     * Each call adds another filter and keeps the earlier ones, so the shortest limit wins.
     */
    fun setMaxLength(length: Int) {
        addInputFilter(InputFilter.LengthFilter(length))
    }
}
