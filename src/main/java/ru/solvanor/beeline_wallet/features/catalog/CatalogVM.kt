/*
 * Screen state for the catalog: it exposes the repository's lists as read-only LiveData and ties
 * the repository's requests to this ViewModel's lifetime.
 */
package ru.solvanor.beeline_wallet.features.catalog

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.entities.Category
import ru.solvanor.beeline_wallet.entities.Service

class CatalogVM(app: Application) : AndroidViewModel(app) {

    /**
     * The same container is given to the repository, which adds every subscription it makes to it.
     */
    private val disposables = CompositeDisposable()

    private val repo = CatalogRepo(disposables)

    val populars: LiveData<List<Service>> = repo.populars

    val categories: LiveData<List<Category>> = repo.categories

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes requests still in flight, so their callbacks do not post into a dead
        // screen.
        disposables.clear()
    }

    fun loadData(context: Context) {
        // Each call adds new subscriptions and does not cancel earlier ones.
        repo.loadData(context)
    }

}
