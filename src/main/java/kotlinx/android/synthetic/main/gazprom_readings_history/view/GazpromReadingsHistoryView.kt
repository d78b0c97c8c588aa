// Stands in for the kotlin-android-extensions synthetic accessors of layout gazprom_readings_history.
package kotlinx.android.synthetic.main.gazprom_readings_history.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R

val View.readingsHistoryRecycler: RecyclerView
    get() = findViewById(R.id.readingsHistoryRecycler)
