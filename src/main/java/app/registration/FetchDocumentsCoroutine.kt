/*
 * Fetches documents by id from the owner's repository and publishes their list and title.
 */
package app.registration

class FetchDocumentsCoroutine (private val owner: RegistrationConfirmationViewModel,
                               private val documentId: String
) {

    suspend fun fetch() {
        val documents = owner.repository.api.getDocumentsForCompletingRegistration(documentId)
        // Assigning value requires the main thread, so fetch() must be called from a
        // main-dispatcher coroutine.
        owner.documents.value = (documents.documents)
        owner.title.value = (documents.title)
    }
}
