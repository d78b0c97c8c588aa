/*
 * Searches the services of the active payment method by name and opens the tapped one. Every edit
 * of the search box goes to the view model's filterByQuery together with its two
 * transliterations (so "svet" finds "свет" and the other way round; the tables SearcTranslitiration
 * uses are at the end of this file); filteredServices pushes each
 * result list back into the adapter, services searched recently first. A tapped service is saved
 * into the search history and then opened like in the catalog: an unavailable service shows an
 * alert, a special one goes its own way through ServicesUtil, the rest start a payment.
 */
package ru.solvanor.beeline_wallet.features.search

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.r0adkll.slidr.Slidr
import kotlinx.android.synthetic.main.activity_search.*
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.OnTextChangedListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.KeyboardUtil
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class SearchActivity : TranslatableActivity(), OnAdapterItemClickListener<Service> {

    private lateinit var adapter: SearchAdapter

    private val vm: SearchActivityViewModel by viewModels()

    private fun initUI() {
        setSupportActionBar(toolbarSearch)
        backButton.setOnClickListener { onBackPressed() }
        clearSearchBtn.setOnClickListener { searchBox.setText("") }
        clearSearchBtn.setVisible(false)

        searchBox.addTextChangedListener(object : OnTextChangedListener() {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                clearSearchBtn.setVisible(s.isNotBlank())
                val query = s.toString().trim()
                val lower = query.lowercase()
                vm.filterByQuery(
                    query,
                    SearcTranslitiration.symbolTransliteration(lower),
                    SearcTranslitiration.symbolTransliteration2(lower)
                )
            }
        })

        adapter = SearchAdapter(CacheHelper.getActivePaymentMethod(this))
        adapter.listener = this
        searchResultsRecycler.adapter = adapter
    }

    private fun initVM() {
        vm.initWith(this)

        vm.filteredServices.observe(this, Observer {
            adapter.items = it
            adapter.notifyItemsChanged()
        })
    }

    override fun finish() {
        KeyboardUtil.hideKeyboard(this, searchBox)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.activity_search)
        initUI()
        initVM()
    }

    override fun onStart() {
        super.onStart()
        searchBox.requestFocus()
    }

    override fun onAdapterItemClick(item: Service) {
        vm.saveSearchHistory(this, item)

        if (!item.available) {
            DialogUtils.showAlertDialog(this, "", getString(R.string.service_is_unavailable_because_of_law))
            return
        }

        val activePaymentMethod = CacheHelper.getActivePaymentMethod(this)
        if (!ServicesUtil.specialProcessing(this, activePaymentMethod, item, "Search")) {
            PaymentLauncher("Search").launch(this, item)
        }
    }
}

/** Cyrillic (Russian and Kyrgyz) letters; a character in neither alphabet goes through the ru tables. */
val ruAlphobet = listOf(
    "а", "б", "в", "г", "д", "е", "ё", "ж", "з", "и", "й", "к", "л", "м", "н", "ң", "о", "ө", "п",
    "р", "с", "т", "у", "ү", "ф", "х", "ц", "ч", "ш", "щ", "ъ", "ы", "ь", "э", "ю", "я"
)

val enAlphobet = listOf(
    "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
    "t", "u", "v", "w", "x", "y", "z"
)

/** Digits and the space stay as they are in both directions. */
private val kept = (('0'..'9').map { it.toString() } + " ").associateWith { it }

/** Cyrillic to Latin, first spelling. */
val ruTrans: Map<String, String> = kept + mapOf(
    "а" to "a", "б" to "b", "в" to "v", "г" to "g", "д" to "d", "е" to "e", "ё" to "yo",
    "ж" to "zh", "з" to "z", "и" to "i", "й" to "y", "к" to "k", "л" to "l", "м" to "m",
    "н" to "n", "ң" to "n", "о" to "o", "ө" to "o", "п" to "p", "р" to "r", "с" to "s",
    "т" to "t", "у" to "u", "ү" to "u", "ф" to "f", "х" to "kh", "ц" to "ts", "ч" to "ch",
    "ш" to "sh", "щ" to "sch", "ъ" to "", "ы" to "y", "ь" to "", "э" to "e", "ю" to "yu",
    "я" to "ya"
)

/** Cyrillic to Latin, second spelling. */
val ruTrans2: Map<String, String> = kept + mapOf(
    "а" to "a", "б" to "b", "в" to "w", "г" to "g", "д" to "d", "е" to "e", "ё" to "e",
    "ж" to "j", "з" to "z", "и" to "i", "й" to "i", "к" to "k", "л" to "l", "м" to "m",
    "н" to "n", "ң" to "ng", "о" to "o", "ө" to "o", "п" to "p", "р" to "r", "с" to "s",
    "т" to "t", "у" to "u", "ү" to "u", "ф" to "f", "х" to "h", "ц" to "c", "ч" to "ch",
    "ш" to "sh", "щ" to "sh", "ъ" to "", "ы" to "i", "ь" to "", "э" to "e", "ю" to "yu",
    "я" to "ya"
)

/** Latin to Cyrillic, first spelling ("ch", "sh", "zh", "ph" become one letter afterwards). */
val enTrans: Map<String, String> = mapOf(
    "a" to "а", "b" to "б", "c" to "ц", "d" to "д", "e" to "е", "f" to "ф", "g" to "г",
    "h" to "х", "i" to "и", "j" to "ж", "k" to "к", "l" to "л", "m" to "м", "n" to "н",
    "o" to "о", "p" to "п", "q" to "к", "r" to "р", "s" to "с", "t" to "т", "u" to "у",
    "v" to "в", "w" to "в", "x" to "кс", "y" to "ы", "z" to "з"
)

/** Latin to Cyrillic, second spelling; has every key of enTrans. */
val enTrans2: Map<String, String> = mapOf(
    "a" to "а", "b" to "б", "c" to "к", "d" to "д", "e" to "е", "f" to "ф", "g" to "г",
    "h" to "х", "i" to "и", "j" to "дж", "k" to "к", "l" to "л", "m" to "м", "n" to "н",
    "o" to "о", "p" to "п", "q" to "к", "r" to "р", "s" to "с", "t" to "т", "u" to "у",
    "v" to "в", "w" to "у", "x" to "х", "y" to "й", "z" to "з"
)
