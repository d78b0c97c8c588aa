/*
 * Builds a two-button confirmation alert once, in the constructor, and shows it on demand.
 * Confirming passes the captured position to the listener; cancelling only closes the dialog.
 */
package ru.solvanor.beeline_wallet.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.dialogs.listeners.DeleteDialogListener;

public class DeleteDialog {

    private AlertDialog dialog;

    public DeleteDialog(Context mContext, DeleteDialogListener listener, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.are_you_sure_to_delete_favourite);
        // The position is fixed at construction, so each dialog confirms exactly one item; another
        // item needs a new dialog.
        builder.setPositiveButton(R.string.delete, (dialog, which) -> listener.onClickDelete(position));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }
}
