// Stands in for the kotlin-android-extensions synthetic accessors of layout severelectro_activity.
package kotlinx.android.synthetic.main.severelectro_activity

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R

/**
 * Each read repeats findViewById on the activity's current content view.
 */
val Activity.gazAccountsRecyclerView: RecyclerView
    get() = findViewById(R.id.gazAccountsRecyclerView)

/**
 * Typed as LinearLayout; the view under this id must be one, or the read fails on the cast.
 */
val Activity.gazAccountsEmptyView: LinearLayout
    get() = findViewById(R.id.gazAccountsEmptyView)

val Activity.addGazAccountBtn: Button
    get() = findViewById(R.id.addGazAccountBtn)
