/*
 * Keeps an EditText in the form "+996 XXX XXX XXX": the prefix is set at construction and restored
 * whenever the text gets shorter than it, a space follows each group of three digits at indexes 8
 * and 12, and the text is cut to 16 characters. beforeTextChanged records whether the edit removes
 * characters, and onTextChanged reads that flag to choose its branch. On deletion, a space left at
 * the end is dropped as well.
 */
package app.ui.flow

import android.widget.EditText
import app.common.EmptyTextWatcher

class PhoneMaskWatcher(private val editText: EditText) : EmptyTextWatcher() {

    private val prefix = "+996 "
    private var deleting: Boolean = false
    private val separatorPositions = arrayOf(8, 12)
    val maxLength = 16

    init {
        setTextAndCursorToEnd(prefix)
    }

    private fun setTextAndCursorToEnd(s: String) {
        editText.setText(s)
        editText.setSelection(editText.text.toString().length)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // если удаляем текст, то after будет меньше, чем count. И наоборот.
        deleting = (count > after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (s!!.length < prefix.length) {
            setTextAndCursorToEnd(prefix)
            return
        }
        val text: String

        when {
            deleting -> {
                if (s.length - 1 in separatorPositions) {
                    text = s.subSequence(0, s.length - 1).toString()
                    setTextAndCursorToEnd(text)
                }
                return
            }
            start in separatorPositions -> {
                // вводим следующую, после разделителя, цифру и добавляем к тексту еще один пробел.
                text = "${s.toString().substring(0,start)} ${s.toString()[s.length-1]}"
            }
            s.length in separatorPositions -> {
                text = "$s "
            }
            s.length > maxLength -> {
                text = s.toString().substring(0, maxLength)
            }
            else -> return
        }

        setTextAndCursorToEnd(text)
    }
}
