/*
 * Backs a credit-line screen: init reads the company from extras and the client data from
 * ClientPrefs, sets the DOS/PMFK flags and stores the company. After that, the load and send
 * methods call OnlineBank.loansApi with that company's code. Each subscription is added to
 * disposables, and its handler turns the retrofit response into LiveData values: the newest
 * application and its transactions, the missing required document types, or a Result for new
 * credit lines and transactions. init must run first because every request reads company.value
 * with !!, and sendTransactionRequest also needs application to already hold a value.
 */
package kg.balance.online_bank.pages.creditline

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle

import androidx.annotation.RequiresApi
import androidx.lifecycle.MutableLiveData

import java.text.SimpleDateFormat
import java.util.Date

import kg.balance.online_bank.OnlineBank
import kg.balance.online_bank.api.ObserveOnMainThread
import kg.balance.online_bank.api.ResponseModel
import kg.balance.online_bank.common.DisposableViewModel
import kg.balance.online_bank.models.ApplicationStatus
import kg.balance.online_bank.models.ClientData
import kg.balance.online_bank.models.Company
import kg.balance.online_bank.models.CompanyInstance
import kg.balance.online_bank.models.DocumentInfo
import kg.balance.online_bank.models.LoanApplication
import kg.balance.online_bank.models.RequestApplication
import kg.balance.online_bank.models.RequestTransaction
import kg.balance.online_bank.models.Transaction
import kg.balance.online_bank.models.exception.CreditException
import kg.balance.online_bank.models.terms.Term
import kg.balance.online_bank.pages.client.ClientPrefs

import retrofit2.Response

class CreditLineActivityVM(app: Application) : DisposableViewModel(app) {
    val company: MutableLiveData<Company> = MutableLiveData() //компания
    val application: MutableLiveData<LoanApplication?> = MutableLiveData() //заявка кредитной линии
    val transactions: MutableLiveData<List<Transaction>> = MutableLiveData() //транзакции
    /**
     * Result lets observers tell success from failure; a failure holds a CreditException with the
     * server message, the subscription's Throwable, or a bare Exception.
     */
    val newTransaction: MutableLiveData<Result<Transaction>> = MutableLiveData() //новая транзакция
    val newCreditLine: MutableLiveData<Result<LoanApplication>> = MutableLiveData() //новая заявка кредитной линии
    val notLoadedRequiredDocuments: MutableLiveData<Result<List<Int>>> = MutableLiveData() //ненагруженные обязательные документы
    var clientData: ClientData = ClientData()
    /**
     * Posted on every sendCreditRequest call; true means the credit request was not sent because
     * of the age check.
     */
    var ageLimit: MutableLiveData<Boolean> = MutableLiveData()
    var dosOrNot: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Both flags are set synchronously in init, so they are ready before any send call, and at
     * most one of them is true.
     */
    var flagForDos: Boolean = false
    var flagForPMFK: Boolean = false


    //загружаем транзакции по кредитной линии
    private fun loadTransactions(app: LoanApplication) {

        // Called only for an ACTIVE application; on a subscription error an empty list is posted,
        // so observers of transactions still get a value.
        disposables.add(
            OnlineBank.loansApi.getTransactions(company.value!!.code, app.id)
                .compose(ObserveOnMainThread())
                .subscribe(this::onTransactionsLoad) {
                    this.transactions.postValue(listOf())
                })
    }

    @SuppressLint("SimpleDateFormat")
    @RequiresApi(Build.VERSION_CODES.O)
    //проверяем возраст
    fun checkAge(): Long {
        // Stays 0 when inn is empty, which sendCreditRequest then treats as below the age
        // threshold.
        var difInMillis: Long = 0

        if (clientData.inn.isNotEmpty()) {
            val clientDataStr = clientData.inn
            // Expects inn to have at least nine characters; character 0 is skipped and characters
            // 1 to 8 are read as ddMMyyyy, e.g. "15061990" becomes "15.06.1990".
            val birthDateStr = clientDataStr.substring(1, 9)
            val day = birthDateStr.substring(0, 2)
            val month = birthDateStr.substring(2, 4)
            val year = birthDateStr.substring(4)
            val sdf = SimpleDateFormat("dd.MM.yyyy")
            val date1 = sdf.parse("$day.$month.$year")
            val date2 = Date()
            // Milliseconds from that date's local midnight to now; a date in the future gives a
            // negative value.
            difInMillis = date2.time - date1.time
        }
        return difInMillis
    }

    //ответ после загрузки кредитных линий
    private fun onApplicationsLoad(response: Response<ResponseModel<List<LoanApplication>>>) {
        if (!response.isSuccessful || response.body() == null) {
            this.onApplicationsLoadError()
            return
        }

        // Sorting by id, descending, puts the highest id first, e.g. ids 3, 7, 5 give application
        // 7.
        val list = response.body()!!.data.sortedByDescending { it.id }

        if (list.isNotEmpty()) {
            val app = list.first()

            application.postValue(app)

            if (app.status == ApplicationStatus.ACTIVE) {
                loadTransactions(app)
            } else {
                // A non-ACTIVE application gets no transaction request, so an empty list is posted
                // directly.
                this.transactions.postValue(listOf())
            }
        } else {
            // An empty list is handled like a failed request: application becomes null and
            // transactions empty.
            this.onApplicationsLoadError()
        }
    }

    //в случае ошибки при попытке загружить кредитные линии
    private fun onApplicationsLoadError() {
        application.postValue(null)
        transactions.postValue(listOf())
    }

    //в случае ошибки при попытке открыть кредитную линию
    private fun onCreditRequestError(th: Throwable) {
        newCreditLine.postValue(Result.failure(th))
    }

    //ответ после попытки открыть кредитную линию
    private fun onCreditRequestFinish(response: Response<ResponseModel<LoanApplication>>) {
        if (!response.isSuccessful || response.body() == null) {
            // An HTTP failure or an empty body gives a bare Exception with no message.
            newCreditLine.postValue(Result.failure(Exception()))
            return
        }

        // Only the status string "SUCCESS" counts as success; otherwise the server message, if
        // present, is wrapped in a CreditException.
        if (response.body()!!.status != "SUCCESS") {
            val errorMessage: String? = response.body()!!.message

            if (errorMessage != null) {
                newCreditLine.postValue(Result.failure(CreditException(errorMessage)))
            } else {
                newCreditLine.postValue(Result.failure(Exception()))
            }
            return
        }

        // The created application is also posted to application, so later transaction requests use
        // its id.
        application.postValue(response.body()!!.data)

        newCreditLine.postValue(Result.success(response.body()!!.data))
    }

    //в случае ошибки при загрузке списка обязательных документов
    private fun onRequiredDocsError(th: Throwable) {
        notLoadedRequiredDocuments.postValue(Result.failure(th))
    }

    //ответ после попытки получить список обязательных доков
    private fun onRequiredDocsLoaded(response: Response<ResponseModel<List<DocumentInfo>>>) {
        // HTTP failure, empty body and a non-SUCCESS status all give the same bare Exception.
        if (!response.isSuccessful || response.body() == null || response.body()!!.status != "SUCCESS") {
            notLoadedRequiredDocuments.postValue(Result.failure(Exception()))
            return
        }

        // Keeps only the types of documents that are required and not yet uploaded.
        val missingDocTypes : MutableList<Int> = response.body()!!.data
            .filter { it.required && !it.uploaded }
            .map { it.docType }
            .toMutableList()

        // On a MutableList<Int>, remove(Int) removes the first element equal to that value, not
        // the item at an index, so one 5 is always dropped and any duplicate 5 would remain.
        missingDocTypes.remove(5)
        if(flagForPMFK){
            // Types 2 and 3 are dropped only when init saw a PMFK company.
            missingDocTypes.remove(2)
            missingDocTypes.remove(3)
        }//если PMFK убираем документы 2 и 3 из списка

        notLoadedRequiredDocuments.postValue(
            Result.success(
               missingDocTypes.toList()
            )
        )
    }

    //инициализируем данными из extras и настроек клиента
    @RequiresApi(Build.VERSION_CODES.O)
    fun init(context: Context, extras: Bundle) {
        // A missing extra or one that is not a Company makes this cast throw.
        val company = extras.get("company") as Company
        clientData = ClientPrefs(context).getClientData()

        //Определяем, ДОС кредо ли это; для ДОС проверяется возраст

        when (company.companyInstance) {
            // DOSCREDO sets only flagForDos, PMFK sets only flagForPMFK, and every other instance
            // clears both.
            CompanyInstance.DOSCREDO -> {
                dosOrNot.postValue(true)
                flagForDos = true
                flagForPMFK = false
            }
            CompanyInstance.PMFK -> {
                dosOrNot.postValue(false)
                flagForDos = false
                flagForPMFK = true
            }
            else -> {
                dosOrNot.postValue(false)
                flagForDos = false
                flagForPMFK = false
            }
        }

        // setValue rather than postValue makes the company readable at once by the load and send
        // methods, but it requires being called on the main thread.
        this.company.value = company
    }

    //запрос заявок по кредитным линиям
    fun loadApplications() {
        disposables.add(
            OnlineBank.loansApi.getCompanyApplications(company.value!!.code)
                .compose(ObserveOnMainThread())
                .subscribe(this::onApplicationsLoad) { this.onApplicationsLoadError() })
    }

    //запрос на получение недогруженных обязательных документов
    fun loadRequiredDocumentsInfo(selectedSum: Int) {
        // selectedSum is sent together with the company code, so the missing document list is
        // fetched for that amount.
        val code = company.value!!.code

        disposables.add(
            OnlineBank.loansApi.getRequiredDocs(
                code,
                selectedSum
            )
                .compose(ObserveOnMainThread())
                .subscribe(this::onRequiredDocsLoaded, this::onRequiredDocsError)
        )
    }

    // метод если Дос проверяем возраст. Для PMFK или выбора не Дос сразу же отсылаем запрос.
    @RequiresApi(Build.VERSION_CODES.O)
    fun sendCreditRequest(
        selectedTerm: Term,
        selectedSum: Int,
        commissionSum: Int
    ) {
        val code = company.value!!.code
        val request = RequestApplication(
            selectedTerm.toDays(),
            selectedSum,
            commissionSum
        )


        // For DOS the request is sent only if checkAge() is at least 725809298000 milliseconds; a
        // smaller value, including 0 for an empty inn, posts ageLimit true and sends nothing.
        if (flagForDos) {
            // Проверка возраста
            if (checkAge() < 725809298000)
            {
                ageLimit.postValue(true)
            } else {
                ageLimit.postValue(false)
                // Both sending paths use the same request and handlers; the only difference is
                // whether the age check runs first.
                disposables.add(OnlineBank.loansApi.createApplication(
                    code,
                    request
                )
                    .compose(ObserveOnMainThread())
                    .subscribe(this::onCreditRequestFinish, this::onCreditRequestError)
                )
            }


        } else {
            // Posting false here clears any true left over from an earlier DOS attempt.
            ageLimit.postValue(false)
            disposables.add(OnlineBank.loansApi.createApplication(
                code,
                request
            )
                .compose(ObserveOnMainThread())
                .subscribe(this::onCreditRequestFinish, this::onCreditRequestError)
            )
        }

    }

    //в случае ошибки при выполнении запроса транзакции
    private fun onTransactionRequestError(th: Throwable) {
        newTransaction.postValue(Result.failure(th))
    }

    //ответ на полученную транзакцию
    private fun onTransactionRequestFinish(response: Response<ResponseModel<Transaction>>) {
        if (response.isSuccessful && response.body() != null) {
            // Status handling follows onCreditRequestFinish: "SUCCESS" gives the transaction, and
            // anything else gives a CreditException with the message or a bare Exception.
            if (response.body()!!.status == "SUCCESS") {
                newTransaction.postValue(Result.success(response.body()!!.data))
            } else {
                val errorMessage: String? = response.body()!!.message

                if (errorMessage != null) {
                    newTransaction.postValue(Result.failure(CreditException(errorMessage)))
                } else {
                    newTransaction.postValue(Result.failure(Exception()))
                }
            }
        } else {
            newTransaction.postValue(Result.failure(Exception()))
        }
    }

    //запрос транзакции
    fun sendTransactionRequest(
        selectedTerm: Term,
        selectedSum: Int,
        commissionSum: Int
    ) {
        val code = company.value!!.code
        // application is filled only by onApplicationsLoad or onCreditRequestFinish through
        // postValue, so it must have been delivered before this call.
        val applicationId = application.value!!.id
        val request = RequestTransaction(
            selectedTerm.toDays(),
            selectedSum,
            commissionSum
        )

        disposables.add(
            OnlineBank.loansApi.createTransaction(code, applicationId, request)
                .compose(ObserveOnMainThread())
                .subscribe(
                    this::onTransactionRequestFinish,
                    this::onTransactionRequestError
                )
        )
    }

    //ответ на запросы транзакций
    private fun onTransactionsLoad(response: Response<ResponseModel<List<Transaction>>>) {
        if (!response.isSuccessful || response.body() == null) {
            transactions.postValue(listOf())
            return
        }

        // Sorted by createdDate, descending, so the newest transaction is first.
        val list = response.body()!!.data
            .sortedByDescending { it.createdDate() }

        transactions.postValue(list)
    }
}
