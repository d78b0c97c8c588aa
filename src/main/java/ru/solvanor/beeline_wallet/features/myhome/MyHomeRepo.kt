/*
 * Keeps the payment templates whose service falls into the home categories of one server, and
 * publishes them through myHomeTemplates. The subset starts from GlobalContext.paymentTemplates at
 * construction, is rebuilt by refreshTemplates from the wallet API, and loses one entry after a
 * successful deleteTemplate. Both requests go into the caller's CompositeDisposable and are
 * observed on the main thread.
 */
package ru.solvanor.beeline_wallet.features.myhome

import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.api.rxexts.SuccessListOrEmpty
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.PaymentTemplate
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.hardcode.CategoryCode

class MyHomeRepo(
        val server: BalanceServer,
        val disposables: CompositeDisposable
) {

    /**
     * Only these codes count as home categories; codes the server does not know are dropped when
     * the ids are built.
     */
    private val homeCategoryCodes = listOf("utility_services", "internet_providers", "tv")

    /**
     * Backing list for myHomeTemplates; every change is followed by a postValue of this same list.
     */
    private val _myHomeTemplates: MutableList<PaymentTemplate> = ArrayList()
    val allTemplates: MutableLiveData<List<PaymentTemplate>> = MutableLiveData()
    val myHomeTemplates: MutableLiveData<List<PaymentTemplate>> = MutableLiveData()
    val templateDeleteResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * For example, if the server knows only "utility_services" and "tv", the set holds those two
     * ids, and internet provider templates are filtered out.
     */
    val homeCategoryIds = homeCategoryCodes.filter {
        CategoryCode.hasCode(server, it)
    }.map {
        CategoryCode.getIdByCode(server, it)
    }.toSet()

    /**
     * Publishes the cached subset at once, before any network request.
     */
    init {
        val templates = GlobalContext.paymentTemplates
        _myHomeTemplates.addAll(filterTemplates(templates))
        myHomeTemplates.postValue(_myHomeTemplates)
    }

    private fun cannotDeleteTemplate() {
        templateDeleteResult.postValue(false)
    }

    private fun filterTemplates(templates: List<PaymentTemplate>): List<PaymentTemplate> = templates.filter { homeCategoryIds.contains(it.service.categoryId) }

    private fun onTemplatesLoaded(freshTemplates: List<PaymentTemplate>) {
        _myHomeTemplates.clear()
        _myHomeTemplates.addAll(filterTemplates(freshTemplates))
        myHomeTemplates.postValue(_myHomeTemplates)
        // The unfiltered list is posted separately so the owner can update global state and the
        // cache.
        allTemplates.postValue(freshTemplates)
    }

    private fun templateDeletedSuccessfully(template: PaymentTemplate) {
        _myHomeTemplates.remove(template)
        myHomeTemplates.postValue(_myHomeTemplates)
        templateDeleteResult.postValue(true)
    }

    fun deleteTemplate(template: PaymentTemplate) {
        val callback = App.getWalletAPI(server).deletePaymentTemplate(template.id)
        val onSuccess = Consumer<Response<ResponseModel<Any>>> {
            // A template counts as deleted only when the HTTP call succeeded and the body's status
            // is SUCCESS; any other response, or an error, posts false.
            if (it.isSuccessful && it.body()!!.status == ServerStatus.SUCCESS) {
                templateDeletedSuccessfully(template)
            } else {
                cannotDeleteTemplate()
            }
        }
        val onError = Consumer<Throwable> {
            cannotDeleteTemplate()
        }
        disposables.add(callback
                .compose(ObserveOnMainThread())
                .subscribe(onSuccess, onError)
        )
    }

    fun refreshTemplates() {
        val callback = App.getWalletAPI(server).allPaymentTemplates
        val onSuccess = Consumer<List<PaymentTemplate>> { t -> onTemplatesLoaded(t) }
        // Errors are ignored, which leaves both published lists as they were.
        val onError = Consumer<Throwable> { }
        disposables.add(callback
                .compose(ObserveOnMainThread())
                .compose(SuccessListOrEmpty())
                .subscribe(onSuccess, onError)
        )
    }

}
