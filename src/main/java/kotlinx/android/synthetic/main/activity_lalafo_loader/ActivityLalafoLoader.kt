// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_lalafo_loader.
package kotlinx.android.synthetic.main.activity_lalafo_loader

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import kg.balance.madinadesign.MadinaTextField
import ru.solvanor.beeline_wallet.R

val Activity.lalafoImage: ImageView
    get() = findViewById(R.id.lalafoImage)

/**
 * The view under this id must be a MadinaTextField, or the read fails on the cast; each read
 * repeats the lookup.
 */
val Activity.lalafoRequisite: MadinaTextField
    get() = findViewById(R.id.lalafoRequisite)

val Activity.lalafoCheckBtn: Button
    get() = findViewById(R.id.lalafoCheckBtn)
