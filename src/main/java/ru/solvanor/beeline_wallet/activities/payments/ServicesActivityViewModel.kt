/*
 * Holds the screen's category and active payment method and exposes the repository's service list.
 * init must receive the launching extras before getAllServices is called, and onCleared cancels
 * pending repository requests.
 */
package ru.solvanor.beeline_wallet.activities.payments

import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Category
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service

class ServicesActivityViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = ServiceActivityRepo()

    val category: MutableLiveData<Category> = MutableLiveData()
    val activePaymentMethod: MutableLiveData<PaymentMethod> = MutableLiveData()
    /**
     * Same LiveData object as repo.services, typed read-only so the activity cannot post to it.
     */
    val services: LiveData<List<Service>> = repo.services

    override fun onCleared() {
        super.onCleared()
        repo.disposeAll()
    }

    fun getAllServices(context: Context) {
        this.repo.getAllServices(context, category.value!!.id)
    }

    fun init(context: Context, extras: Bundle?) {
        // Throws if extras are null or hold no Category under "category".
        category.value = extras!!["category"] as Category
        activePaymentMethod.value = CacheHelper.getActivePaymentMethod(context)
    }

    fun updateAccount(context: Context) {
        // postValue hands the new method to observers asynchronously on the main thread.
        activePaymentMethod.postValue(CacheHelper.getActivePaymentMethod(context))
    }
}
