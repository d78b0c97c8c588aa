/*
 * Shows a cancelable alert with a text box and an accept button. Pressing the button closes the
 * dialog and passes the typed text to the listener. If the dialog is cancelled instead, the
 * listener receives nothing, because it is reached only from the button.
 */
package ru.solvanor.beeline_wallet.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.listeners.InputDialogListener;

public class InputSmsDialog {

    private AlertDialog dialog;
    private EditText textBox;
    private Button btnAccept;
    private InputDialogListener listener;
    private boolean processed = false;

    public InputSmsDialog(Context mContext, InputDialogListener listener) {
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_input_sms,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        builder.setCancelable(true);
        dialog = builder.create();

        dialog.setOnDismissListener(dialog -> {
        });

        textBox = dialogView.findViewById(R.id.input_dialog_text);
        btnAccept = dialogView.findViewById(R.id.input_dialog_btn);
        btnAccept.setOnClickListener(v -> {
            processed = true;
            // The dialog is dismissed before the callback, so the listener runs with the dialog
            // already closed.
            dismiss();
            // The text is passed unchecked: an empty box yields an empty string, not null.
            listener.onTextInputted(textBox.getText().toString());
        });

    }

    public void dismiss() {
        dialog.dismiss();
    }


    public void show() {
        dialog.show();
    }
}
