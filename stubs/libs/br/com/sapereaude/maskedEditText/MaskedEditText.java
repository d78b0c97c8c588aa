/*
 * Stand-in for the MaskedEditText library (ru.egslava:MaskedEditText, not served by Maven
 * Central): an EditText that lays the typed digits into a mask as the user types. In the mask,
 * '#' is a digit slot and any other character is shown as it is; getRawText gives the digits
 * typed. Without a mask the text is left as typed and getRawText gives its digits.
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText {
    private String mask = "";
    private final StringBuilder raw = new StringBuilder();
    /** Raw digits before the cursor once the current change is applied. */
    private int cursor;
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (formatting || mask.isEmpty()) return;
                int from = rawIndex(start);
                int to = rawIndex(start + before);
                // Deleting only a literal of the mask deletes the digit in front of it.
                if (before > 0 && count == 0 && from == to && from > 0) from--;
                String inserted = digitsOf(s.subSequence(start, start + count));
                raw.replace(from, to, inserted);
                if (raw.length() > slots()) raw.setLength(slots());
                cursor = Math.min(from + inserted.length(), raw.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || mask.isEmpty()) return;
                formatting = true;
                String formatted = format();
                if (!formatted.contentEquals(s)) s.replace(0, s.length(), formatted);
                Selection.setSelection(s, position(cursor, s.length()));
                formatting = false;
            }
        });
    }

    public String getRawText() {
        return mask.isEmpty() ? digitsOf(getText()) : raw.toString();
    }

    public String getMask() {
        return mask;
    }

    /** Sets the mask and lays the digits typed so far into it. */
    public void setMask(String mask) {
        String digits = getRawText();
        this.mask = mask == null ? "" : mask;
        raw.setLength(0);
        raw.append(digits);
        if (this.mask.isEmpty()) return;
        if (raw.length() > slots()) raw.setLength(slots());
        formatting = true;
        setText(format());
        formatting = false;
        Editable text = getText();
        if (text != null) Selection.setSelection(text, text.length());
    }

    /** The mask filled with the raw digits, up to the last digit. */
    private String format() {
        StringBuilder out = new StringBuilder();
        int r = 0;
        for (int i = 0; i < mask.length() && r < raw.length(); i++) {
            char c = mask.charAt(i);
            out.append(c == '#' ? raw.charAt(r++) : c);
        }
        return out.toString();
    }

    /** How many digit slots lie before the text position p. */
    private int rawIndex(int p) {
        int n = 0;
        for (int i = 0; i < Math.min(p, mask.length()); i++) {
            if (mask.charAt(i) == '#') n++;
        }
        return n;
    }

    /** The text position of the slot after the first k digits, at most length. */
    private int position(int k, int length) {
        int n = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == '#' && n++ == k) return Math.min(i, length);
        }
        return length;
    }

    private int slots() {
        return rawIndex(mask.length());
    }

    private static String digitsOf(CharSequence s) {
        StringBuilder out = new StringBuilder();
        if (s == null) return "";
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) out.append(s.charAt(i));
        }
        return out.toString();
    }
}
