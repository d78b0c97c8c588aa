// Stands in for the kotlin-android-extensions synthetic accessors of layout ec_activity_confirm_card.
package kotlinx.android.synthetic.main.ec_activity_confirm_card

import android.app.Activity
import android.widget.Button
import com.jallevan.elcard.sdk.ui.widget.AmountInput
import ru.solvanor.beeline_wallet.R

val Activity.card_confirm_amount: AmountInput
    get() = findViewById(R.id.card_confirm_amount)

val Activity.card_confirm: Button
    get() = findViewById(R.id.card_confirm)
