// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_sign_in.
package kotlinx.android.synthetic.main.activity_sign_in

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.custom_view.StatedEditText
import ru.solvanor.beeline_wallet.R

/**
 * Same name and receiver as cv_toolbar in activity_phone_auth, as are iv_logo and btn_next; one
 * file can't import both sets without aliases.
 */
val Activity.cv_toolbar: CustomToolbar
    get() = findViewById(R.id.cv_toolbar)

val Activity.iv_logo: ImageView
    get() = findViewById(R.id.iv_logo)

/**
 * Each read repeats the lookup, and the view under this id must be a StatedEditText.
 */
val Activity.set_inn: StatedEditText
    get() = findViewById(R.id.set_inn)

val Activity.tv_individual_entity: TextView
    get() = findViewById(R.id.tv_individual_entity)

val Activity.tv_name: TextView
    get() = findViewById(R.id.tv_name)

val Activity.btn_next: Button
    get() = findViewById(R.id.btn_next)
