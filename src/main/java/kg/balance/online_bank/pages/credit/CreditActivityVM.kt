/*
 * Holds the credit screen's state for one company and loads or submits its loan applications
 * through loansApi. init must run first, because every request reads company.value with !! and
 * fails if it is null. Each request is observed on the main thread and its subscription is added
 * to disposables. Both success and error paths post a Result into the same field, so observers
 * handle either outcome in one place. application holds the current application and is set both by
 * loading history and by creating a new one.
 */
package kg.balance.online_bank.pages.credit

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import kg.balance.online_bank.OnlineBank
import kg.balance.online_bank.api.ObserveOnMainThread
import kg.balance.online_bank.api.ResponseModel
import kg.balance.online_bank.common.DisposableViewModel
import kg.balance.online_bank.models.Company
import kg.balance.online_bank.models.DocumentInfo
import kg.balance.online_bank.models.LoanApplication
import kg.balance.online_bank.models.RequestApplication
import kg.balance.online_bank.models.exception.CreditException
import kg.balance.online_bank.models.terms.Term

import retrofit2.Response

class CreditActivityVM(app: Application) : DisposableViewModel(app) {
    val company = MutableLiveData<Company>()
    val application = MutableLiveData<LoanApplication>()
    val applications = MutableLiveData<Result<List<LoanApplication>>>()
    val newApplication = MutableLiveData<Result<LoanApplication>>()
    val notLoadedRequiredDocuments = MutableLiveData<Result<List<Int>>>()
    val message = MutableLiveData<String>()

    fun init(extras: Bundle) {
        // The cast throws if "company" is missing or holds another type.
        val comp = extras.get("company") as Company
        company.value = comp
    }


    /**
     * A network or stream error posts a failure to applications and leaves application unchanged.
     */
    fun loadApplications() {

        val observable = OnlineBank.loansApi.getCompanyApplications(company.value!!.code)
            .compose(ObserveOnMainThread())
            .subscribe(
                { onApplicationsLoad(it) },
                {
                    applications.postValue(
                        Result.failure(
                            it
                        )
                    )
                }
            )

        disposables.add(observable)
    }

    /**
     * Publishes, as docType ints, the required documents still missing for the chosen sum.
     */
    fun loadRequiredDocumentsInfo(selectedSum: Int) {
        val code = company.value!!.code
        val observable = OnlineBank.loansApi.getRequiredDocs(code, selectedSum)
            .compose(ObserveOnMainThread())
            .subscribe(
                { onRequiredDocsLoaded(it) },
                { onRequiredDocsError(it) }
            )

        disposables.add(observable)
    }


    fun sendLoanRequest(selectedTerm: Term, selectedSum: Int, commissionSum: Int) {
        val code = company.value!!.code
        // The request carries the term converted to days, plus the sum and the commission as
        // given.
        val application = RequestApplication(selectedTerm.toDays(), selectedSum, commissionSum)

        val observable = OnlineBank.loansApi.createApplication(code, application)
            .compose(ObserveOnMainThread())
            .subscribe(
                { onLoanRequestFinish(it) },
                { onLoanRequestError(it) }
            )

        disposables.add(observable)
    }


    private fun onApplicationsLoad(response: Response<ResponseModel<List<LoanApplication>>>) {
        if (response.isSuccessful && response.body() != null) {
            // A successful response without data is treated as a server message. Only message is
            // posted, and neither applications nor application changes.
            if (response.body()!!.data == null) {
                message.postValue(response.body()!!.message)
                return
            }
            // Sorted newest first, so the first element is the latest. For example, applications
            // created on the 1st and the 5th come out as 5th, 1st, and application becomes the one
            // from the 5th. An empty list sets application to null.
            val sorted = response.body()!!.data.sortedByDescending { it.createdDate() }
            if (sorted.isNotEmpty()) {
                application.postValue(sorted.first())
            } else {
                application.postValue(null)
            }
            applications.postValue(Result.success(sorted))
        } else {
            // An HTTP error or an empty body has no cause to report, so a bare Exception is
            // posted.
            applications.postValue(Result.failure(Exception()))
        }
    }

    private fun onRequiredDocsLoaded(response: Response<ResponseModel<List<DocumentInfo>>>) {
        // Success needs both an HTTP success and a body status of "SUCCESS". Anything else posts a
        // bare failure.
        if (response.isSuccessful && response.body()?.status == "SUCCESS") {
            // Keeps only documents that are required and not uploaded. Required-and-uploaded or
            // optional-and-missing documents are dropped.
            notLoadedRequiredDocuments.postValue(Result.success(
                response.body()!!.data
                    .filter { it.required && !it.uploaded }
                    .map { it.docType }))
        } else {
            notLoadedRequiredDocuments.postValue(Result.failure(Exception()))
        }
    }

    private fun onRequiredDocsError(error: Throwable) {
        notLoadedRequiredDocuments.postValue(Result.failure(error))
    }

    private fun onLoanRequestFinish(response: Response<ResponseModel<LoanApplication>>) {
        if (response.isSuccessful && response.body()?.status == "SUCCESS") {
            // The created application becomes the current one and is also reported through
            // newApplication.
            application.postValue(response.body()?.data)
            newApplication.postValue(Result.success(response.body()!!.data))
        } else {
            // When the server sends a message, it is carried in CreditException. Without one, a
            // bare Exception is posted.
            val message = response.body()?.message
            if (message == null) {
                newApplication.postValue(Result.failure(Exception()))
            } else {
                newApplication.postValue(Result.failure(CreditException(message)))
            }
        }
    }

    private fun onLoanRequestError(error: Throwable) {
        newApplication.postValue(Result.failure(error))
    }
}
