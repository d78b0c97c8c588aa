// Stands in for the kotlin-android-extensions synthetic accessors of layout car_tax_pay_activity.
package kotlinx.android.synthetic.main.car_tax_pay_activity

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import kg.balance.madinadesign.MadinaTextField
import ru.solvanor.beeline_wallet.R

/**
 * Each of these accessors repeats findViewById on every read, on the activity's current content
 * view.
 */
val Activity.carTaxRegionInput: MadinaTextField
    get() = findViewById(R.id.carTaxRegionInput)

val Activity.carTaxDistrictInput: MadinaTextField
    get() = findViewById(R.id.carTaxDistrictInput)

val Activity.carTaxVillageInput: MadinaTextField
    get() = findViewById(R.id.carTaxVillageInput)

val Activity.carTaxCarNumber: MadinaTextField
    get() = findViewById(R.id.carTaxCarNumber)

val Activity.carTaxPin: MadinaTextField
    get() = findViewById(R.id.carTaxPin)

val Activity.carTaxEmail: MadinaTextField
    get() = findViewById(R.id.carTaxEmail)

/**
 * Seven inputs here share the MadinaTextField type; the view under each id must be of that class,
 * or the read fails on the cast.
 */
val Activity.carTaxPaySum: MadinaTextField
    get() = findViewById(R.id.carTaxPaySum)

val Activity.moneyback_statement_text: TextView
    get() = findViewById(R.id.moneyback_statement_text)

/**
 * The property names here repeat their ids exactly, whether in camel or in snake case.
 */
val Activity.car_tax_pay_btn: Button
    get() = findViewById(R.id.car_tax_pay_btn)
