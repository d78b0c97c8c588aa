/*
 * Stand-in for the input-mask library (com.redmadrobot:input-mask-android), which no Maven
 * repository here serves. Only what the app calls: the (format, field) constructor, use as the
 * field's TextWatcher and OnFocusChangeListener. Format: "[...]" blocks hold value characters,
 * '0' a digit and '_' a letter or digit; "{...}" blocks and characters outside brackets are fixed
 * text. Example: "{+996 }[000] [000]" turns typed "555123456" into "+996 555 123 456".
 * Fixed text is put in when typed or when more typed characters follow it, so deleting works;
 * gaining focus on an empty field puts in the fixed text the mask starts with.
 */
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    private static final char DIGIT = '0';
    private static final char ALPHANUMERIC = '_';

    /** One position of the mask: a fixed character, or a value character of some kind. */
    private static final class Slot {
        final char c;
        final boolean fixed;

        Slot(char c, boolean fixed) {
            this.c = c;
            this.fixed = fixed;
        }

        boolean accepts(char ch) {
            if (c == DIGIT) return Character.isDigit(ch);
            return Character.isLetterOrDigit(ch);
        }
    }

    private final List<Slot> slots = new ArrayList<>();
    private final EditText field;
    private boolean editing = false;

    public MaskedTextChangedListener(String format, EditText field) {
        this.field = field;
        char block = 0;
        for (char ch : format.toCharArray()) {
            if (block == 0 && (ch == '[' || ch == '{')) {
                block = ch;
            } else if ((block == '[' && ch == ']') || (block == '{' && ch == '}')) {
                block = 0;
            } else if (block == '[') {
                slots.add(new Slot(ch == DIGIT ? DIGIT : ALPHANUMERIC, false));
            } else {
                slots.add(new Slot(ch, true));
            }
        }
    }

    private String apply(String input) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        for (Slot slot : slots) {
            if (slot.fixed) {
                boolean typed = i < input.length() && input.charAt(i) == slot.c;
                if (typed) i++;
                else if (i >= input.length()) break;
                out.append(slot.c);
            } else {
                while (i < input.length() && !slot.accepts(input.charAt(i))) i++;
                if (i >= input.length()) break;
                out.append(input.charAt(i++));
            }
        }
        return out.toString();
    }

    private String leadingFixedText() {
        StringBuilder out = new StringBuilder();
        for (Slot slot : slots) {
            if (!slot.fixed) break;
            out.append(slot.c);
        }
        return out.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) return;
        String formatted = apply(s.toString());
        if (!formatted.contentEquals(s)) {
            editing = true;
            s.replace(0, s.length(), formatted);
            editing = false;
            field.setSelection(s.length());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && field.getText().length() == 0) {
            String prefix = leadingFixedText();
            if (!prefix.isEmpty()) {
                editing = true;
                field.setText(prefix);
                editing = false;
                field.setSelection(prefix.length());
            }
        }
    }
}
