/*
 * Fetches companies from the loans API, moves the result to the main thread and publishes it
 * through LiveData for the list screen. The subscription is kept in the inherited disposables.
 */
package kg.balance.online_bank.pages.companies

import android.app.Application

import androidx.lifecycle.MutableLiveData

import kg.balance.online_bank.OnlineBank
import kg.balance.online_bank.api.ObserveOnMainThread
import kg.balance.online_bank.api.ResponseModel
import kg.balance.online_bank.common.DisposableViewModel
import kg.balance.online_bank.models.Company
import kg.balance.online_bank.models.CompanyInstance

import retrofit2.Response

class CompaniesListActivityVM(app: Application): DisposableViewModel(app) {

  val companies = MutableLiveData<List<Company>>()
  val loadError = MutableLiveData<Boolean>()

  fun loadCompanies() {
    disposables.add(
        OnlineBank.loansApi.companies
            .compose(ObserveOnMainThread<Response<ResponseModel<List<Company>>>>())
            .subscribe({
          // A non-successful or bodiless response and a thrown error both end in loadError = true.
          // Companies whose instance is UNKNOWN are dropped, so an empty list can still be
          // published as a success.
          if (it.isSuccessful && it.body() != null) {
            companies.value = it.body()!!
                .data.filter { it.companyInstance != CompanyInstance.UNKNOWN }
          } else {
            loadError.value = true
          }
        }, {
          it.printStackTrace()
          loadError.value = true
        })
    )
  }
}
