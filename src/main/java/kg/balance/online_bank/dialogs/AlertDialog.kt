package kg.balance.online_bank.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A message for the user with an OK button that closes it.
 */
class AlertDialog(private val message: String = "") : DialogFragment() {

  // One the system made anew has lost its message: it is closed
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState != null) dismiss()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
      androidx.appcompat.app.AlertDialog.Builder(requireContext())
          .setMessage(message)
          .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
          .create()
}
