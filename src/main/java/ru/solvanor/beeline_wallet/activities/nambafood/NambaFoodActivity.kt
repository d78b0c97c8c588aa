/*
 * Lists cafes from a local cache, filtered by a chosen tag and a search keyword, and opens a
 * detail screen when an item is tapped. onCreate builds the views through initUI. onStart calls
 * loadData, which shows cached cafes at once, or a progress dialog when there are none, and then
 * asks the network for the cafe list; a successful answer is saved to the cache and shown again.
 * Every display goes through displayObjectsByKeyword, which rebuilds the list from the cache with
 * loadFilteredObjects and hands it to showObjects. Each filter pass reads searchKeyword and
 * selectedTag.
 */
package ru.solvanor.beeline_wallet.activities.nambafood

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.bumptech.glide.Glide

import io.reactivex.rxkotlin.subscribeBy

import kg.balance.commons.logger.EventData

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.NambaFoodCafesAdapter
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.SelectDialog
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodCafe
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodTag
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodCafes
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener
import ru.solvanor.beeline_wallet.utils.KeyboardUtil

/**
 * Marks that no tag is selected yet.
 */
const val NO_TAG = -1

open class NambaFoodActivity : ToolbarActivity(), OnAdapterItemClickListener<NambaFoodObject> {
    protected lateinit var cafesProgressDialog: CustomProgressFragmentDialog
    protected lateinit var searchTextBox: EditText
    protected lateinit var searchBlockContent: View
    protected lateinit var backgroundImage: ImageView
    private lateinit var objectsRecycler: androidx.recyclerview.widget.RecyclerView
    private lateinit var objectsAdapter: NambaFoodCafesAdapter
    private lateinit var filterText: TextView
    private lateinit var filteredIcon: View
    private var searchKeyword = ""
    /**
     * Index into tags, or -1 for no tag filter. The select dialog's position is this value plus
     * one, because "All" takes position 0.
     */
    private var selectedTag = NO_TAG
    /**
     * Set from the cached tags in loadData when cached cafes exist, and after a network load. The filter
     * dialog and showObjects index into it with selectedTag.
     */
    private var tags = listOf<NambaFoodTag>()
    private val searchHandler = Handler()

    private fun onCafesLoadError(e: Throwable) {
        cafesProgressDialog.dismiss()
        e.printStackTrace()
    }

    /**
     * A failed response or an empty body only dismisses the dialog. Otherwise the cafes are cached
     * and the list is redrawn from the cache. The raw response list is shown again only when no
     * tag and no keyword are active.
     */
    private fun onCafesLoadSuccess(response: Response<ResponseNambaFoodCafes>) {
        cafesProgressDialog.dismiss()
        if (response.isSuccessful && response.body() != null) {
            CacheHelper.saveCafes(this, response.body()!!.cafes)
            // saveCafes writes the cache on another thread, so the tags are taken from the reply,
            // merged through a HashSet as saveCafes stores them.
            tags = response.body()!!.cafes.flatMapTo(HashSet<NambaFoodTag>()) { it.tags }.toList()
            pollSearchBox()
            displayObjectsByKeyword(searchKeyword)
            if (selectedTag == NO_TAG && searchKeyword.isEmpty())
                showObjects(response.body()!!.cafes)
        }
    }

    private fun onFilterClick() {
        // The choices are "All" followed by the tag titles, so choice i > 0 maps to tags[i - 1].
        // The preselected position is selectedTag + 1, so -1 preselects "All".
        SelectDialog(this@NambaFoodActivity, getString(R.string.category), mutableListOf<String>(getString(R.string.all)).apply {
            this.addAll(tags.map { it.title })
        }.toTypedArray(), selectedTag + 1, object : OnItemClickListener {
            override fun onItemClick(pos: Int) {
                // For example, position 3 selects tags[2], while position 0 clears the filter and
                // hides the filtered icon.
                selectedTag = if (pos == 0) NO_TAG else pos - 1
                filteredIcon.visibility = if (selectedTag == NO_TAG) View.GONE else View.VISIBLE
                displayObjectsByKeyword(searchKeyword)
            }
        }).show()
    }

    // Re-checks the search box every 500 ms and refreshes the list when its text changes
    protected fun pollSearchBox() {
        // Compares the box text with the last keyword applied, so the list is rebuilt only when
        // the text has changed.
        if (searchKeyword != searchTextBox.text.toString()) {
            searchKeyword = searchTextBox.text.toString()
            displayObjectsByKeyword(searchKeyword)
        }

        // Schedules itself again every 500 ms on the Handler of the calling thread, which keeps
        // the check running.
        searchHandler.removeCallbacksAndMessages(null)
        searchHandler.postDelayed({
            pollSearchBox()
        }, 500)
    }

    /**
     * Replaces the adapter items and updates the header with the active filter name, the item
     * count and the noun from getObjectNoun.
     */
    protected fun showObjects(objects: List<NambaFoodObject>) {
        objectsAdapter.items = objects
        objectsAdapter.notifyItemsChanged()
        var filterName = getString(R.string.all)
        if (selectedTag != NO_TAG)
            filterName = tags[selectedTag].title

        // For example, with no tag and 12 items, the counter_in_brackets format gets "All", 12 and
        // the cafe noun.
        filterText.text = getString(R.string.counter_in_brackets, filterName, objectsAdapter.itemCount, getObjectNoun(objectsAdapter.itemCount))
    }

    protected open fun initUI() {
        cafesProgressDialog = CustomProgressFragmentDialog(this)
        objectsRecycler = findViewById(R.id.activity_namba_food_cafes)
        if (Build.VERSION.SDK_INT <= 19) {
            ViewCompat.setNestedScrollingEnabled(objectsRecycler, false)
        }
        objectsAdapter = NambaFoodCafesAdapter()
        objectsRecycler.adapter = objectsAdapter
        objectsRecycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        // The adapter reports taps back to onAdapterItemClick through this listener.
        objectsAdapter.listener = this
        objectsAdapter.recyclerView = objectsRecycler
        backgroundImage = findViewById(R.id.nambafood_bg_image)
        Glide.with(this).load(R.drawable.nambafood_bg).into(backgroundImage)
        searchBlockContent = findViewById(R.id.activity_nambafood_search_block_content)
        searchTextBox = findViewById(R.id.activity_nambafood_search_keyword)
        filterText = findViewById(R.id.activity_nambafood_filter_text)
        // Any editor action only hides the keyboard and is consumed. Filtering is driven by the
        // checks in pollSearchBox, not by this action.
        searchTextBox.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                KeyboardUtil.hideKeyboard(this@NambaFoodActivity, searchTextBox)
                return true
            }

        })

        filteredIcon = findViewById(R.id.activity_nambafood_filtered_icon)
        findViewById<View>(R.id.activity_nambafood_back_btn).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.activity_nambafood_filter_btn).setOnClickListener { onFilterClick() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nambafood)
        initUI()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the network request is made again each time the screen comes
        // back to the foreground.
        loadData()
        pollSearchBox()
    }

    override fun onDestroy() {
        searchHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    protected fun displayObjectsByKeyword(keyword: String) {
        showObjects(loadFilteredObjects(keyword))
    }

    /**
     * Reads the cafes from the cache on each call, applies the tag filter, then matches the
     * trimmed keyword against title or description, ignoring case. Items whose title and
     * description are both null never match a non-blank keyword. Any throwable raised while
     * loading or filtering is swallowed, and the result is then an empty list.
     */
    protected open fun loadFilteredObjects(keyword: String): List<NambaFoodObject> {
        val res = mutableListOf<NambaFoodObject>()
        try {
            var filteredItems = CacheHelper.loadCafes(this)

            if (selectedTag != NO_TAG)
                filteredItems = filteredItems.filter { it.tags.contains(tags[selectedTag]) }

            if (keyword.isNotBlank()) {
                filteredItems = filteredItems.filter { item ->
                    (item.title?.contains(keyword.trim(), true) ?: false)
                            || (item.description?.contains(keyword.trim(), true) ?: false)
                }
            }


            res.addAll(filteredItems)
        } catch (ignored: Throwable) {

        }
        return res
    }

    /**
     * Ignores count and returns the cafe noun. It is open so that a subclass can supply another
     * noun.
     */
    protected open fun getObjectNoun(count: Int) = getString(R.string.cafe)

    /**
     * Passes the tapped item and the "service" extra this activity was started with on to the cafe
     * screen. That extra must be present, because the non-null assertion throws otherwise. Only
     * NambaFoodCafe items log a view event, and their title must be non-null.
     */
    override fun onAdapterItemClick(item: NambaFoodObject) {
        val intent = Intent(this, NambaFoodCafeActivity::class.java)
        intent.putExtra("nambafood_cafe", item)
        intent.putExtra("service", this.intent.extras!!.get("service") as Service)
        startActivity(intent)
        if(item is NambaFoodCafe)
        {
            val eventData = arrayOf(EventData("Name", item.title!!))
            App.logEvent("Namba_Food_Cafe_View", *eventData)
        }
    }

    protected fun getSearchKeyword(): String = searchKeyword

    /**
     * When the cache holds cafes, the cached tags are adopted and the list is shown right away;
     * otherwise the progress dialog stays up until the network answers. The request is always
     * sent, its result is observed on the main thread, and the subscription is added to
     * disposables.
     */
    protected open fun loadData() {
        var cafes = CacheHelper.loadCafes(this)
        if (cafes != null) {
            tags = CacheHelper.loadCafeTags(this).toList()
            displayObjectsByKeyword(searchKeyword)
        } else {
            cafesProgressDialog.show()
        }

        disposables.add(App.nambaFoodAPI
                .cafes()
                .compose(ObserveOnMainThread())
                .subscribeBy(
                        onError = { onCafesLoadError(it) },
                        onNext = { onCafesLoadSuccess(it) }
                ))
    }


}
