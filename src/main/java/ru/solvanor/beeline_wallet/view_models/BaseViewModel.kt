/*
 * Exposes the request status and message id of a repository that each subclass supplies, as
 * LiveData. Each get reads the repository property again, so the value follows whatever the
 * subclass currently returns.
 */
package ru.solvanor.beeline_wallet.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import ru.solvanor.beeline_wallet.repositories.MicroLoanBaseRepository

abstract class BaseViewModel: ViewModel() {
    abstract val repository: MicroLoanBaseRepository
    val status: LiveData<MicroLoanBaseRepository.RequestStatus>
        get() = repository.status
    val messageById: LiveData<Int>
        get() = repository.messageId
}
