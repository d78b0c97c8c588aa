/*
 * Accepts only text whose first character is a digit from 0 to 4. A wrong first character clears
 * the field and shows a long toast. Longer text is cut to 14 characters with the cursor at the
 * end.
 */
package app.ui.flow

import android.content.Context
import android.text.Editable
import android.widget.EditText
import android.widget.Toast
import app.common.EmptyTextWatcher
import app.util.emptyString
import kg.onoi.smart_sdk.R

/**
 * Пропускает только номера, начинающиеся с 0–4, и обрезает ввод до 14 символов
 */
class LeadSymbolWatcher(
    private val input: EditText,
    private val context: Context
) : EmptyTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        // Empty text needs no check, including the text left after the field is cleared below.
        if (s.isNullOrEmpty())
            return

        // фильтруем номера телефонов
        if (!isValidLeadSymbol(s.first())) {
            String.emptyString()
            input.setText("")
            Toast.makeText(context, context.getString(R.string.invalid_lead_symbol), Toast.LENGTH_LONG).show()
            return
        }

        if (s.length > 14) {
            input.setText(s.subSequence(0, 14).toString())
            input.setSelection(input.text.toString().length)
        }
    }

    private fun isValidLeadSymbol(it: Char?) = arrayOf('0', '1', '2', '3', '4').contains(it)
}
