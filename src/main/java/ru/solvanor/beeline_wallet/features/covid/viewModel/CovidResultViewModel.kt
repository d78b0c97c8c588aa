/*
 * Holds a pass response for a result screen: init posts it into a lazily created MediatorLiveData,
 * and isLoad is a bindable flag that starts false.
 */
package ru.solvanor.beeline_wallet.features.covid.viewModel

import androidx.databinding.ObservableField
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.entities.covid.PassResponse

class CovidResultViewModel(val disposables: CompositeDisposable): ViewModel()
{
    var isLoad: ObservableField<Boolean> = ObservableField(false)

    fun init(passResponse: PassResponse) {
        // postValue lets init run from any thread; observers get the value later on the main
        // thread.
        this.passResponseData.postValue(passResponse)
    }

    val passResponseData: MediatorLiveData<PassResponse> by lazy { MediatorLiveData<PassResponse>() }

}
