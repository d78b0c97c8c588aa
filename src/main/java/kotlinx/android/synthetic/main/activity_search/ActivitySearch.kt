// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_search.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R

/**
 * Typed as the androidx Toolbar, so the view under this id has to be that class and not the
 * platform one.
 */
val Activity.toolbarSearch: Toolbar
    get() = findViewById(R.id.toolbarSearch)

/**
 * Same name and receiver as backButton in activity_gazprom_history, so both can't be imported into
 * one file without an alias.
 */
val Activity.backButton: ImageView
    get() = findViewById(R.id.backButton)

val Activity.searchBox: EditText
    get() = findViewById(R.id.searchBox)

val Activity.clearSearchBtn: ImageView
    get() = findViewById(R.id.clearSearchBtn)

val Activity.searchResultsRecycler: RecyclerView
    get() = findViewById(R.id.searchResultsRecycler)
