// Stands in for the kotlin-android-extensions synthetic accessors of layout item_moderation.
package kotlinx.android.synthetic.main.item_moderation.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import ru.solvanor.beeline_wallet.R

val View.tv_type: TextView
    get() = findViewById(R.id.tv_type)

val View.btn_action: Button
    get() = findViewById(R.id.btn_action)
