/*
 * Shows a full-screen progress dialog while a view model's loading flag is true and removes it
 * otherwise. Cancelling the dialog cancels the view model's running coroutines.
 */
package app.common

import androidx.lifecycle.Observer
import app.ui.click.FullScreenProgressDialog

class LoadingObserver<T>(
    private val activity: ViewModelActivity<*>
): Observer<Boolean> {

    /**
     * Any existing dialog is dismissed first, so repeated true values replace dialogs rather than
     * stack them; null counts as false.
     */
    override fun onChanged(loading: Boolean?) {
        (loading == true).also { shouldShowDialog ->
            activity.loadingDialog?.let { dialog ->
                dialog.dismiss()
                activity.loadingDialog = null
            }

            if (shouldShowDialog) {
                activity.loadingDialog = FullScreenProgressDialog().also { dialog ->
                    dialog.cancelCallback = CancelJobAction(activity)
                    dialog.show(activity.supportFragmentManager, "")
                }
            } else {
                activity.loadingDialog?.dismiss()
                activity.loadingDialog = null
            }
        }
    }
}
