/*
 * Gives the Gazprom screen its service accounts and a loading flag by passing on LiveData owned by
 * GazpromActivityRepo, and reads the active payment method once from CacheHelper. Construction
 * hands the repo this model's CompositeDisposable and starts the first load right away.
 * updateAccounts and deleteAccount go to the same repo, so their results reach observers through
 * accounts and progress.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.ServiceAccountsAPI
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class GazpromActivityViewModel(application: Application) : AndroidViewModel(application) {

	private val disposables = CompositeDisposable()
	private val repo: GazpromActivityRepo
	val accounts: LiveData<List<ServiceAccount>>
	val paymentMethod: PaymentMethod
	val progress: LiveData<Boolean>

	init {
		val api: ServiceAccountsAPI = App.getServiceAccountsAPI()
		repo = GazpromActivityRepo(api, disposables)
		accounts = repo.accounts
		progress = repo.progress
		paymentMethod = CacheHelper.getActivePaymentMethod(application)
		repo.loadAccounts()
	}

	fun deleteAccount(account: ServiceAccount) = repo.deleteAccount(account)

	override fun onCleared() {
		super.onCleared()
		// Disposes every subscription the repo added, so none outlives the model.
		disposables.clear()
	}

	fun updateAccounts() = repo.loadAccounts()

}
