/*
 * Inflates a custom layout into a cancelable alert and publicly exposes three views from it.
 * Callers attach their own click handlers to those views, since this class wires no actions, and
 * close the dialog with cancel.
 */
package ru.solvanor.beeline_wallet.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ru.solvanor.beeline_wallet.R;

public class EditDeleteActionsDialog {

    private AlertDialog dialog;
    public View editTxt, deleteTxt, copyTxt;

    public EditDeleteActionsDialog(Context mContext) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_more_selected, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        builder.setCancelable(true);
        dialog = builder.create();

        // Lookups run against the inflated view; if an id is missing from the layout, findViewById
        // leaves that field null.
        editTxt = dialogView.findViewById(R.id.edit_dialog);
        deleteTxt = dialogView.findViewById(R.id.delete_dialog);
        copyTxt = dialogView.findViewById(R.id.copy_dialog);
    }

    public void cancel() {
        dialog.cancel();
    }


    public void show() {
        dialog.show();
    }

}
