// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_ob_client_info.
package kotlinx.android.synthetic.main.activity_ob_client_info

import android.app.Activity
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R

/**
 * The view is looked up again on each read.
 */
val Activity.sectionsRecycler: RecyclerView
    get() = findViewById(R.id.sectionsRecycler)

val Activity.saveButton: Button
    get() = findViewById(R.id.saveButton)

/**
 * Same name and receiver as progress in activity_bpc, so importing both into one file needs an
 * alias.
 */
val Activity.progress: ProgressBar
    get() = findViewById(R.id.progress)
