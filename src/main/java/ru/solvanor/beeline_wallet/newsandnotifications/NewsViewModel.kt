package ru.solvanor.beeline_wallet.newsandnotifications

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.Campaign

class NewsViewModel(app: Application) : AndroidViewModel(app) {

    private val disposables = CompositeDisposable()
    private val repo: NewsViewModelRepo
    val campagns: LiveData<List<Campaign>>


    init {
        val api = App.getWalletAPI(app)
        repo = NewsViewModelRepo(api, disposables)
        repo.getCampaigns()
        campagns = repo.campaigns
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
