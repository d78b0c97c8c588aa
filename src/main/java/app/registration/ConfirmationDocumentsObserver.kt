/*
 * Relays each emitted list of confirmation documents to the activity's static populateDocuments,
 * passing along the activity this observer holds.
 */
package app.registration

import androidx.lifecycle.Observer
import kg.onoi.smart_sdk.models.ConfirmationDocument
import kg.onoi.smart_sdk.ui.registration_confirmation.RegistrationConfirmationActivity

class ConfirmationDocumentsObserver (private val activity: RegistrationConfirmationActivity
) :
    Observer<List<ConfirmationDocument>> {

    override fun onChanged(confirmationDocuments: List<ConfirmationDocument>) {
        RegistrationConfirmationActivity.populateDocuments(activity, confirmationDocuments)
    }
}
