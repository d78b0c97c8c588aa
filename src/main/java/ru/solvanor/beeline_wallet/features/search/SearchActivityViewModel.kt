package ru.solvanor.beeline_wallet.features.search

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import java.util.Locale

import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Service

/**
 * Holds the full service list for the active payment method and republishes filtered views of it
 * to filteredServices.
 */
class SearchActivityViewModel(app: Application) : AndroidViewModel(app) {

    private var _allServices: List<Service> = emptyList()
    val filteredServices = MutableLiveData<List<Service>>()

    fun initWith(context: Context) {
        val paymentMethod = CacheHelper.getActivePaymentMethod(context)
        _allServices = sortServicesBySearchHistory(
            context,
            CacheHelper.loadServicesFromCache(context, paymentMethod.type.server)
        )
        // postValue lets this run off the main thread, but observers receive the list later.
        filteredServices.postValue(_allServices)
    }

    /**
     * Sorts services fetched from Cache by Search History
     *
     * Если список из поиска существует, то самым первым выдаем те, что присутствовали в первых 4-рех по поиску
     * Каждый из них идет с пометкой, что "Вы искали недавно"
     *
     * Зависит от списка всех сервисов
     */
    private fun sortServicesBySearchHistory(context: Context, initialServices: List<Service>): MutableList<Service> {
        // Keyed by name, so services with the same name collapse to the last one. Every flag is
        // reset first, so only this pass's history matches keep fromHistory.
        val allServices = mutableMapOf<String, Service>()
        initialServices.forEach {
            allServices[it.name] = it
            it.fromHistory = false
        }
        val searchHistory = CacheHelper.getSearchHistory(context)
        val services = initialServices.toMutableList()
        // Only the first four history names are checked; missing names and shorter histories are
        // skipped. Each match is pushed to index 0, so history [A, B, C, D] yields a list starting
        // D, C, B, A.
        for (i in 0..3) {
            if (i < searchHistory.size && allServices.containsKey(searchHistory[i])) {
                val historyService = allServices[searchHistory[i]]!!
                historyService.fromHistory = true
                // Removing before inserting keeps each service in the list only once.
                services.remove(historyService)
                services.add(0, historyService)
            }
        }
        return services
    }

    /**
     * Filters the allServices list based on queries
     *
     * If the query is empty, it shows ALL services sorted by Search History
     *
     * Sets the filtered values to filteredServices
     * @see sortServicesBySearchHistory
     *
     * Depends on the All Services the whole list of services
     */
    fun filterByQuery(query: String, transliterationQuery1: String, transliterationQuery2: String) {
        val filtered = mutableListOf<Service>()

        val q = query.lowercase(Locale.getDefault())
        val q1 = transliterationQuery1.lowercase(Locale.getDefault())
        val q2 = transliterationQuery2.lowercase(Locale.getDefault())
        // An empty query shows the whole history-sorted list.
        if (q.isEmpty()) {
            filtered.addAll(_allServices)
        } else {
            _allServices.forEach {
                val text = it.name.lowercase(Locale.getDefault())
                // A service matches if its name contains any of the three lowercased queries. An
                // empty transliteration query matches every name.
                if (text.contains(q) ||
                    text.contains(q1) ||
                    text.contains(q2)
                ) {
                    filtered.add(it)
                }
            }
        }
        filteredServices.postValue(filtered)
    }

    /**
     * Saves a new search query into the search history
     *
     * If there is a similar result, current service is put onto the top
     */
    fun saveSearchHistory(context: Context, service: Service) {
        // Moving the name to index 0 keeps entries unique. The list is never trimmed, but the sort
        // reads only its first four.
        val searchHistory = CacheHelper.getSearchHistory(context)
        searchHistory.remove(service.name)
        searchHistory.add(0, service.name)
        CacheHelper.saveSearchHistory(context, searchHistory)
    }
}
