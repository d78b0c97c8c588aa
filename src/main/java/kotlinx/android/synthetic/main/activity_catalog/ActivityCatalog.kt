// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_catalog.
package kotlinx.android.synthetic.main.activity_catalog

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R

/**
 * Each read looks the view up again with findViewById, and the view under this id has to be of the
 * declared class, or the read fails on the cast.
 */
val Activity.categoryViewAsCards: ImageView
    get() = findViewById(R.id.categoryViewAsCards)

val Activity.categoryViewAsList: ImageView
    get() = findViewById(R.id.categoryViewAsList)

val Activity.catalogRecyclerView: RecyclerView
    get() = findViewById(R.id.catalogRecyclerView)

val Activity.popularsRecyclerView: RecyclerView
    get() = findViewById(R.id.popularsRecyclerView)

/**
 * Like the others here, the lookup finds a view only when the activity's current layout has this
 * id.
 */
val Activity.popularsEmptyText: TextView
    get() = findViewById(R.id.popularsEmptyText)

val Activity.allPopularsButton: Button
    get() = findViewById(R.id.allPopularsButton)
