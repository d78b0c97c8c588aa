/*
 * A compound input widget: a FrameLayout that inflates a bordered frame holding a label, an
 * EditText, a dropdown icon and a go button, and that listens both to its own input's text and to
 * popup menu item clicks. The constructor reads XML attributes, builds the border drawables once
 * and wires the listeners. Afterwards the frame's background is swapped between the normal,
 * focused, error and disabled drawables. Every text change goes through afterTextChanged, which
 * clears any error, moves the label between a centered placeholder and a small top caption, and
 * refreshes the go button. In dropdown mode, a tap or gained focus opens a PopupMenu built from
 * items, and a chosen entry becomes the text, the selectedPosition and a listener callback.
 */
package kg.balance.madinadesign

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import kotlin.math.roundToInt

class MadinaTextField : FrameLayout, TextWatcher, PopupMenu.OnMenuItemClickListener {

    /**
     * These views are assigned right after the layout is inflated in the constructor, so nothing
     * may touch them before that point.
     */
    private val dropdownIcon : ImageView
    private val goButton: ImageView
    private val frameView: FrameLayout
    private val labelView: TextView
    private val inputView: EditText

    // Attributes
    private val inputType: Int
    /**
     * Kept after construction because invalidateDropdownState reads it to decide whether a
     * non-dropdown input is focusable and shows a cursor.
     */
    private val editable: Boolean
    private val goButtonEnabled: Boolean

    private var textColor: Int = 0

    private var errorColor: Int = 0
    private var hintColor: Int = 0

    //Valuables
    private var labelText: String = ""
    /**
     * Becomes true once the label has floated to the top, so later non-empty text changes skip
     * redoing the layout params; it is reset when the text becomes empty.
     */
    private var hidden: Boolean = false

    /**
     * Kept here instead of on the outer view, so taps on the frame, input or icon reach it through
     * onClick, and only while the widget is enabled.
     */
    private var onClickListener: OnClickListener? = null
    private var onItemSelectedListener: OnItemSelectedListener? = null
    private var onGoButtonClickListener: OnClickListener? = null

    private var isDropDown: Boolean = false
    /**
     * Index into items, or NO_POSITION when nothing is selected; List.indexOf also returns -1 for
     * text that is not in the list, so a miss reads as no selection.
     */
    private var selectedPosition: Int = NO_POSITION
    private var items: List<String> = arrayListOf()

    /**
     * Built in initDrawables during construction; the focus listener compares the current
     * background to bgError by reference, so these instances must not be replaced.
     */
    private lateinit var bg: GradientDrawable
    private lateinit var bgFocused: GradientDrawable
    private lateinit var bgError: GradientDrawable
    private lateinit var bgDisabled: GradientDrawable

    private lateinit var bgGoButton: GradientDrawable
    private lateinit var bgGoButtonDisabled: GradientDrawable

    // Dimension variables
    private var inputRightPaddingForDropDownIcon : Float = 0F
    /**
     * Sizes in pixels, filled by initDimensions from dp values before the drawables and paddings
     * use them.
     */
    private var inputRightPaddingForGoButton : Float = 0F
    private var inputTopMargin : Float = 0f
    private var cornerRadius : Float = 0f
    private var borderStrokeWidth : Float = 0f
    private var borderStrokeWidthFocused : Float =0f


    /**
     * With null attrs every attribute takes its default: plain text input, IME done, no dropdown,
     * editable, and no go button.
     */
    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Recycled only after initDrawables, which still reads the border colors from it.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MadinaTextField, 0, 0)

        // Load attributes
        textColor = typedArray.getColor(R.styleable.MadinaTextField_textColor, Color.BLACK)

        // Stored so that invalidateDropdownState can restore the base type when dropdown mode is
        // turned off.
        inputType = typedArray.getInt(R.styleable.MadinaTextField_android_inputType, InputType.TYPE_CLASS_TEXT)
        val imeOptions = typedArray.getInt(R.styleable.MadinaTextField_android_imeOptions, EditorInfo.IME_ACTION_DONE)
        isDropDown = typedArray.getBoolean(R.styleable.MadinaTextField_isDropdown, false)
        editable = typedArray.getBoolean(R.styleable.MadinaTextField_editable, true)
        goButtonEnabled = typedArray.getBoolean(R.styleable.MadinaTextField_enableGoButton, false)
        val hint = typedArray.getString(R.styleable.MadinaTextField_android_hint)

        val text = typedArray.getString(R.styleable.MadinaTextField_android_text)


        // The -1 default leaves the input without a length filter, because setMaxLength ignores
        // values that are not positive.
        val maxLength = typedArray.getInt(R.styleable.MadinaTextField_android_maxLength, -1)

        // Load with defaults
        errorColor = Color.parseColor("#E84060")
        hintColor = Color.parseColor("#90939A")

        // Must run first: until it does, the corner radius and stroke widths are zero, and
        // initDrawables would build square borders with no stroke.
        initDimensions()
        initDrawables(typedArray)

        typedArray.recycle()

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaching to this layout adds the children to it, which is what lets the findViewById
        // calls below resolve them.
        inflater.inflate(R.layout.my_material_text_field, this, true)

        dropdownIcon = findViewById(R.id.my_material_text_field_drop_down_icon)
        goButton = findViewById(R.id.my_material_text_field_button_go)
        frameView = findViewById(R.id.my_material_text_field_frame)
        labelView = findViewById(R.id.my_material_text_field_label)
        inputView = findViewById(R.id.my_material_text_field_input)

        inputView.setTextColor(textColor)
        inputView.inputType = inputType
        inputView.imeOptions = imeOptions

        setMaxLength(maxLength)

        // Click listeners
        frameView.setOnClickListener {
            // When the input is already focused or cannot take focus (dropdown or not editable),
            // onClick runs here directly; otherwise requestFocus below gives the input focus and
            // the focus listener runs onClick.
            if (inputView.isFocused || !inputView.isFocusable) onClick()
            // Puts the cursor after the last character before focusing.
            inputView.setSelection(inputView.text.length)
            inputView.requestFocus()
            showKeyboard()
        }

        frameView.background = bg // Apply our custom border background

        inputView.setOnClickListener {
            this.onClick()
        }

        dropdownIcon.setOnClickListener {
           this. onClick()
        }

        inputView.addTextChangedListener(this)

        // Gaining focus also runs onClick, so focusing a dropdown can open the popup even without
        // a tap. Losing focus resets to the plain border, unless an error border is shown.
        inputView.onFocusChangeListener = OnFocusChangeListener { _, hasfocus ->
            if (hasfocus) { // Show focused border
                onClick()
                frameView.background = bgFocused
            } else if (frameView.background !== bgError) {
                frameView.background = bg
            }
        }

        // Animates the label and input moves made by invalidateLabel over 200 ms.
        frameView.layoutTransition = LayoutTransition()
        frameView.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        frameView.layoutTransition.setDuration(200)

        // Non-editable field - click only
        if (!editable) {
            inputView.isFocusable = false
            inputView.isClickable = true
            inputView.isCursorVisible = false
        }

        // This runs after the editable block. A dropdown sets focusability again here, and a
        // non-dropdown makes the input focusable only when it is editable.
        invalidateDropdownState()

        // This runs after invalidateDropdownState, so a dropdown with a go button ends up with the
        // 36 dp go button padding instead of the 24 dp icon padding.
        if (goButtonEnabled) {
            inputView.setPadding(
                inputView.paddingLeft,
                inputView.paddingTop,
                inputRightPaddingForGoButton.toInt(),
                inputView.paddingBottom
            )
            goButton.visibility = View.VISIBLE
        }
        else {
            goButton.visibility = View.GONE
        }
        goButton.setOnClickListener {
            // With empty text, or with no listener set, a tap on the go button does nothing.
            if (this@MadinaTextField.text.isNotEmpty() && onGoButtonClickListener != null) {
                onGoButtonClickListener!!.onClick(this)
            }
        }
        //invalidate input view

        if (text != null) setText(text!!)

        // Covers the case of no initial text, where afterTextChanged never fires, so the go button
        // still gets its disabled background.
        invalidateGoButton()

        // Applied last because setText above runs afterTextChanged, whose removeError copies the
        // still empty labelText into the label.
        if (hint != null) {
            labelText = hint!!
            labelView.text = hint
        }
    }

    fun setOnGoButtonClickListener(l: OnClickListener) {
        onGoButtonClickListener = l
    }

    /**
     * The watcher is added next to this widget's own watcher, which stays registered.
     */
    fun addTextChangedListener(watcher: TextWatcher) {
        inputView.addTextChangedListener(watcher)
    }

    fun removeTextChangedListener (watcher: TextWatcher) {
        inputView.removeTextChangedListener(watcher)
    }

    /**
     * Only the input's mode, padding and icon change; items and selectedPosition are kept.
     */
    fun setDropdown(isDropDown: Boolean) {
        this.isDropDown =  isDropDown
        invalidateDropdownState()
    }

    //region - Custom Property Setters

    override fun setOnClickListener(l: OnClickListener?) {
        // Overridden so the listener is not attached to this outer view; onClick calls it instead.
        onClickListener = l
    }

    /**
     * Enabling always restores the plain border, replacing a focused or error border.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        inputView.isEnabled = enabled
        if (enabled) {
            frameView.background = bg
        } else {
            frameView.background = bgDisabled
        }
    }

    fun setOnItemSelectedListener(l: OnItemSelectedListener) {
        onItemSelectedListener = l
    }

    fun setOnEditorActionListener(l: TextView.OnEditorActionListener) {
        inputView.setOnEditorActionListener(l)
    }

    /**
     * The item order equals its index in items, because showPopup adds each item with order i.
     * Setting the text fires afterTextChanged, which also clears any error; returning true
     * consumes the click.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        inputView.setText(item.title.toString())
        selectedPosition = item.order
        if (onItemSelectedListener != null) {
            onItemSelectedListener!!.onItemSelected(this, item.order, item.title.toString())
        }
        return true
    }

    /**
     * Without autoSelectFirst, or with an empty list, selectedPosition is looked up from the
     * current text in the new list. With autoSelectFirst, the first item is selected and reported.
     * An empty list does not change the text.
     */
    fun setSpinnerItems(items: List<String>, autoSelectFirst: Boolean = true) {
        this.items = items
        if (autoSelectFirst && items.isNotEmpty()) {
            inputView.setText(items[0])
            selectedPosition = 0
            if (onItemSelectedListener != null) {
                onItemSelectedListener!!.onItemSelected(this, 0, this@MadinaTextField.items[0])
            }
        } else {
            // Example: items ["A", "B"] with current text "B" gives 1, and with text "C" gives -1.
            selectedPosition = items.indexOf(inputView.text.toString())
        }
    }

    /**
     * Ignored outside dropdown mode. NO_POSITION clears the text and reports an empty title; any
     * other position must be a valid index into items, or items[position] throws. The listener is
     * called even when the position does not change.
     */
    fun setSelectedItemPosition(position: Int) {
        if (isDropDown) {
            selectedPosition = position
            if (position == NO_POSITION) {
                inputView.setText("")
                onItemSelectedListener?.onItemSelected(this, position,"")
            } else {
                inputView.setText(items[position])
                onItemSelectedListener?.onItemSelected(this, position,items[position])
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun setError(message: String) {
        // Example: hint "Phone" and message "required" give the label "Phone: required".
        labelView.text = "$labelText: $message"
        frameView.background = bgError
        labelView.setTextColor(errorColor)
        // The focus listener is detached while focus is requested, so a focus gain during this
        // call neither replaces bgError with bgFocused nor runs onClick.
        val focusListener = inputView.onFocusChangeListener
        inputView.onFocusChangeListener = null
        requestFocus()
        inputView.onFocusChangeListener = focusListener
    }

    //endregion

    // region - LifeCycle functions
    private fun initDimensions() {
        // TypedValue converts dp to pixels using the screen density; at density 2.0, 24 dp becomes
        // 48 px.
        inputRightPaddingForDropDownIcon = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            24F,
            resources.displayMetrics
        )
        inputRightPaddingForGoButton = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            36F,
            resources.displayMetrics
        )
        inputTopMargin = TypedValue.applyDimension(
             TypedValue.COMPLEX_UNIT_DIP,
            16F,
            resources.displayMetrics
        )

        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, resources.displayMetrics)
        borderStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, resources.displayMetrics)
        borderStrokeWidthFocused = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2F,
            resources.displayMetrics
        )

    }

    /**
     * Each drawable rounds all four corners with the same radius; the eight values are x and y
     * radii for each corner. Stroke widths are rounded to whole pixels for setStroke.
     */
    private fun initDrawables(array: TypedArray) {
        val focusedBorderColor =  array.getColor(
            R.styleable.MadinaTextField_focusedBorderColor,
            Color.parseColor("#FFCD00")
        )
        val borderColor = array.getColor(
            R.styleable.MadinaTextField_borderColor,
            Color.parseColor("#DCDFE6")
        )

        bgFocused = GradientDrawable()
        bgFocused.shape = GradientDrawable.RECTANGLE
        bgFocused.cornerRadii = floatArrayOf(
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius
        )
        bgFocused.setStroke(borderStrokeWidthFocused.roundToInt(), focusedBorderColor) // in PX

        bg = GradientDrawable()
        bg.shape = GradientDrawable.RECTANGLE
        bg.cornerRadii = floatArrayOf(
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius
        )
        bg.setStroke(borderStrokeWidth.roundToInt(), borderColor) // in PX

        bgError = GradientDrawable()
        bgError.shape = GradientDrawable.RECTANGLE
        bgError.cornerRadii = floatArrayOf(
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius
        )
        bgError.setStroke(borderStrokeWidthFocused.roundToInt(), errorColor) // in PX

        bgDisabled = GradientDrawable()
        bgDisabled.shape = GradientDrawable.RECTANGLE
        bgDisabled.cornerRadii = floatArrayOf(
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius
        )
        bgDisabled.setStroke(borderStrokeWidth.roundToInt(), borderColor) // in PX
        // A black fill with an alpha of 10 out of 255 gives the disabled field a faint grey tint.
        bgDisabled.setColor(Color.argb(10, 0, 0, 0))

        bgGoButton = GradientDrawable()
        bgGoButton.shape = GradientDrawable.RECTANGLE
        bgGoButton.cornerRadii = floatArrayOf(
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius
        )
        // The enabled go button is filled with the same color as the focused border.
        bgGoButton.setColor(focusedBorderColor)


        bgGoButtonDisabled = GradientDrawable()
        bgGoButtonDisabled.shape = GradientDrawable.RECTANGLE
        bgGoButtonDisabled.cornerRadii = floatArrayOf(
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius
        )
        bgGoButtonDisabled.setColor(Color.argb(10, 0, 0, 0))

    }

    /**
     * Dropdown mode makes the input a non-focusable, cursorless tap target with room for the icon.
     * Otherwise focusability and cursor follow editable, and the right padding is set to the left
     * padding.
     */
    private fun invalidateDropdownState() {
        if (isDropDown) {
            inputView.isFocusable = false
            inputView.isFocusableInTouchMode = false
            inputView.isClickable = true
            inputView.isCursorVisible = false
            inputView.setPadding(
                inputView.paddingLeft,
                inputView.paddingTop,
                inputRightPaddingForDropDownIcon.toInt(),
                inputView.paddingBottom
            )
            dropdownIcon.visibility = View.VISIBLE
            // Adds the no-suggestions flag to the stored base type; the else branch puts the base
            // type back.
            inputView.inputType = inputType + InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        } else {
            inputView.isFocusable = editable
            inputView.isFocusableInTouchMode = editable
            inputView.isClickable = true
            inputView.isCursorVisible = editable
            inputView.setPadding(
                inputView.paddingLeft,
                inputView.paddingTop,
                inputView.paddingLeft,
                inputView.paddingBottom
            )
            dropdownIcon.visibility = View.GONE
            inputView.inputType = inputType
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
        // Empty
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
        // Empty
    }

    /**
     * Runs for typed and programmatic changes alike, including setText and popup selections.
     */
    override fun afterTextChanged(editable: Editable?) {
        invalidateLabel()
        invalidateGoButton()
    }
    //endregion

    // region - Utils
    private fun invalidateGoButton() {
        if (inputView.text.isEmpty()) {
            goButton.background = bgGoButtonDisabled
        } else {
            goButton.background = bgGoButton
        }
    }

    /**
     * Always clears the error first. Empty text centers the label at 16 sp-sized dp and the input
     * with no margin. The first non-empty text moves the label to the top at 12 and pushes the
     * input down by inputTopMargin.
     */
    private fun invalidateLabel() {
        removeError()
        if (inputView.text.isEmpty()) {
            var layoutParams = labelView.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            labelView.layoutParams = layoutParams
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f) // 16 dp
            layoutParams = inputView.layoutParams as FrameLayout.LayoutParams
            layoutParams.topMargin = 0
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            inputView.layoutParams = layoutParams
            hidden  = false
        } else {
            if (!hidden) {
                hidden = true
                // label move on top
                var layoutParams = labelView.layoutParams as FrameLayout.LayoutParams
                layoutParams.gravity = Gravity.TOP
                labelView.layoutParams = layoutParams
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f) // 12 dp
                // content move on bottom
                layoutParams = inputView.layoutParams as FrameLayout.LayoutParams
                layoutParams.topMargin = inputTopMargin.roundToInt()
                layoutParams.gravity = Gravity.TOP
                inputView.layoutParams = layoutParams
            }
        }
    }

    /**
     * While disabled, taps and focus do nothing. In dropdown mode with no items, the click
     * listener is still called, but no popup appears.
     */
    private fun onClick() {
        if (isEnabled) {
            if (onClickListener != null) {
                onClickListener!!.onClick(this)
            }
            if (isDropDown) {
                if (items.isNotEmpty()) {
                    showPopup()
                }
            }
        }
    }

    private fun removeError() {
        labelView.text = labelText
        // Keeps the thicker focused border if the input still has focus.
        frameView.background = if (inputView.isFocused) bgFocused else bg
        labelView.setTextColor(hintColor)
    }

    private fun showKeyboard() {
        if (context != null) {
            val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * A new popup anchored to the input is built on every call; each item's id and order are its
     * index, which onMenuItemClick reads back as the position.
     */
    private fun showPopup() {
        val popup = PopupMenu(context, inputView)
        for (i in items.indices) {
            popup.menu.add(0, i, i, items[i])
        }
        popup.setOnMenuItemClickListener(this)
        popup.show()
    }

    /**
     * Any existing input filters are replaced by a single LengthFilter; values of zero or less
     * leave the filters as they are.
     */
    fun setMaxLength(maxLength: Int) {
        if (maxLength > 0) {
            val filterArray = arrayOfNulls<InputFilter>(1)
            filterArray[0] = InputFilter.LengthFilter(maxLength)
            inputView.filters = filterArray
        }
    }

    /**
     * Only the input view is changed, not the stored inputType, so a later setDropdown call
     * restores the type read from the attributes.
     */
    fun setInputType(inputType: Int) {
        inputView.inputType = inputType
    }

    /**
     * Only dropdown mode updates selectedPosition; text that is not in items sets it to -1.
     */
    fun setText (text: String) {
        inputView.setText(text)

        if (isDropDown) {
            selectedPosition = items.indexOf(text)
        }
    }

    /**
     * The lookup compares the given CharSequence with each String item using equals.
     */
    fun setText(text: CharSequence) {
        inputView.setText(text)

        if (isDropDown) {
            selectedPosition = items.indexOf(text)
        }
    }


    fun setHint(hint: String) {
        labelText = hint
        labelView.text = hint
    }

    // region - Property getters region

    var selectedItemPosition: Int
        get() = if (isDropDown) {
            // Outside dropdown mode the getter reports NO_POSITION, whatever selectedPosition
            // holds.
            selectedPosition
        } else {
            NO_POSITION
        }
        /**
         * The JVM name keeps this setter from clashing with the explicit
         * setSelectedItemPosition(Int) method.
         */
        @JvmName("assignSelectedItemPosition") set(value) = setSelectedItemPosition(value)

    var text: String
        get() = inputView.text.toString()
        /**
         * Renamed on the JVM so it does not clash with the setText(String) method above.
         */
        @JvmName("assignText") set(value) = setText(value)

    /**
     * Returns the input's live Editable, so changes to it go through afterTextChanged too.
     */
    val editableText: Editable?
        get() = inputView.text

    /**
     * Gives callers direct access to the inner EditText for settings this widget does not wrap.
     */
    val editText: EditText
        get() = inputView

    //endregion

    companion object {
        /**
         * Equal to the -1 that List.indexOf returns, so a lookup miss and no selection look the
         * same.
         */
        const val NO_POSITION = -1
    }


}
