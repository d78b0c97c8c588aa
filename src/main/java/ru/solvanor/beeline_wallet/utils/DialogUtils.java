/*
 * Static helpers that build and show AlertDialogs. The confirm, quit, alert and two-button info
 * dialogs tint their buttons with the btnAddSelectedOk color after show(). Overloads that take
 * fewer arguments fill in defaults and delegate to a fuller variant. Callers get button clicks
 * through a DialogInterface.OnClickListener or through optional DialogListener callbacks.
 */
package ru.solvanor.beeline_wallet.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.listeners.DialogListener;

public class DialogUtils {

    /**
     * Resolves the message resource at once and delegates with no title and the default Yes text.
     */
    public static void openConfirmDialog(Context context, @StringRes int message, DialogInterface.OnClickListener clickListener) {
        openConfirmDialog(context, null, context.getString(message), null, clickListener);
    }

    public static void openQuitDialog(Context context, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(R.string.exit_app_confirmation);
        alertDialogBuilder.setPositiveButton(R.string.yes, clickListener);
        // No only cancels the dialog, so clickListener is reached by Yes alone.
        alertDialogBuilder.setNegativeButton(R.string.no,(dialog, id) -> {
            dialog.cancel();
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        // Buttons are fetched after show() because an AlertDialog creates them when shown; both
        // get the same color, so which variable holds which button makes no difference.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button pbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

        nbutton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.btnAddSelectedOk, null));
        pbutton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.btnAddSelectedOk, null));
    }

    public static void openConfirmDialog(Context context, @Nullable String title, String message, @Nullable String positiveText, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message);
        if(title != null) {
            alertDialogBuilder.setTitle(title);
        }
        // A null positiveText falls back to the Yes string resource.
        if(positiveText != null) {
            alertDialogBuilder.setPositiveButton(positiveText, clickListener);
        } else {
            alertDialogBuilder.setPositiveButton(R.string.yes, clickListener);
        }
        // The same listener receives both buttons, so it must check its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE) to tell Yes from No.
        alertDialogBuilder.setNegativeButton(R.string.no, clickListener);
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button pbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.btnAddSelectedOk, null));
        pbutton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.btnAddSelectedOk, null));
    }

    public static void showAlertDialog(Context context, String title, String message) {
        DialogUtils.showAlertDialog(context, title, message, null);
    }

    public static void showAlertDialog(Context context, String title, String message, final DialogListener listener) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog without a title bar.
        if(title != null && !title.isEmpty()) {
            alert.setTitle(title);
        }
        alert.setMessage(message);
        // Back and outside taps cannot close it, so OK is the only way out and the listener always
        // runs on close when set.
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.ok, (dialog, which) -> {
            // The dialog is dismissed first, then the optional listener runs.
            dialog.dismiss();
            if (listener != null) {
                listener.onButtonClick();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
              .setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.btnAddSelectedOk, null));
    }

    public static void showInfoDialog(Context context, String message, String positiveText, String negativeText, final DialogListener listenerPositive) {
        // Without a negative listener, the negative button only closes the dialog.
        showInfoDialog(context, message, positiveText, negativeText, listenerPositive,null);
    }

    /**
     * Puts the message in the title slot, uses a literal OK label and skips the button tint; being
     * cancelable, back closes it with no callback.
     */
    public static void showAlertWithoutAction(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message)
                .setCancelable(true)
                .setPositiveButton("OK",
                        (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showInfoDialog(Context context, String message, String positiveText, String negativeText, final DialogListener listenerPositive, final DialogListener listenerNegative) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        alert.setCancelable(false);
        alert.setMessage(message);
        // Each button runs its own listener, if set, before cancelling the dialog.
        alert.setPositiveButton(positiveText, (dialog, which) -> {
            if (listenerPositive != null) {
                listenerPositive.onButtonClick();
            }
            dialog.cancel();
        });
        alert.setNegativeButton(negativeText, (dialog, which) -> {
            if(listenerNegative != null) {
                listenerNegative.onButtonClick();
            }
            dialog.cancel();
        });
        AlertDialog dialog = alert.create();
        dialog.show();
        Button nbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button pbutton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        nbutton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.btnAddSelectedOk, null));
        pbutton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.btnAddSelectedOk, null));
    }
}
