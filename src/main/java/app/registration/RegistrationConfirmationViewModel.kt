/*
 * Holds the registration repository and the LiveData that FetchDocumentsCoroutine fills with
 * confirmation documents and a title for observers to read.
 */
package app.registration

import androidx.lifecycle.MutableLiveData
import app.common.EventObserverBase
import app.data.RegistrationRepository
import kg.onoi.smart_sdk.models.ConfirmationDocument

class RegistrationConfirmationViewModel(registrationRepo: RegistrationRepository) : EventObserverBase() {

    internal val repository: RegistrationRepository = registrationRepo
    val documents: MutableLiveData<List<ConfirmationDocument>> = MutableLiveData()
    val title: MutableLiveData<String> = MutableLiveData()

}
