/*
 * Passes BaseOptimaViewModel's account_id and progress streams to the UI and starts loading for
 * the given uuid as soon as the model is built. Because the constructor takes a uuid, instances
 * come from a factory such as OptimaFactory.
 */
package ru.solvanor.beeline_wallet.activities

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.App

class OptimaActivityViewModel(app: Application, uuid: String) : AndroidViewModel(app) {

    private val disposables = CompositeDisposable()

    private val base: BaseOptimaViewModel
    val account_id: LiveData<Map<String, Any>>
    val progress: LiveData<Boolean>

    init {
        val infoAPI = App.getInfoAPI()
        base = BaseOptimaViewModel(infoAPI, disposables)
        base.loadData(uuid)
        account_id = base.account_id
        progress = base.progress
    }

    override fun onCleared() {
        super.onCleared()
        // base was given this same CompositeDisposable, so clearing it here disposes whatever base
        // added to it.
        disposables.clear()
    }
}
