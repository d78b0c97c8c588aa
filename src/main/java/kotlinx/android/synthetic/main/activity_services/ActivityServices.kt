// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_services.
package kotlinx.android.synthetic.main.activity_services

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R

val Activity.gridView: RecyclerView
    get() = findViewById(R.id.gridView)
