/*
 * Keeps the payment templates of the active payment method and publishes subsets through
 * filteredTemplates. initWith must run before filterByQuery: it loads the list from the cache and
 * posts it whole. Each later query is matched against that stored list.
 */
package ru.solvanor.beeline_wallet.features.search.templates

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import java.util.Locale

import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentTemplate

class SearchTemplateActivityViewModel(app: Application) : AndroidViewModel(app) {

    private var _allTemplates: List<PaymentTemplate> = emptyList()
    val filteredTemplates = MutableLiveData<List<PaymentTemplate>>()

    fun initWith(context: Context) {
        val paymentMethod = CacheHelper.getActivePaymentMethod(context)
        _allTemplates = CacheHelper.loadPaymentTemplates(context, paymentMethod.type.server)
        filteredTemplates.postValue(_allTemplates)
    }

    fun filterByQuery(query: String) {
        val filtered = mutableListOf<PaymentTemplate>()
        val q = query.lowercase(Locale.getDefault())
        // An empty query posts every template in cached order. For any other query, both sides are
        // lowercased, so "Gas" keeps a template named "my GAS bill".
        if (q.isEmpty()) {
            filtered.addAll(_allTemplates)
        } else {
            for (template in _allTemplates) {
                val templateName = template.name.lowercase(Locale.getDefault())
                if (templateName.contains(q)) {
                    filtered.add(template)
                }
            }
        }
        filteredTemplates.postValue(filtered)
    }

}
