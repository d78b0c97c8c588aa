// Stands in for the kotlin-android-extensions synthetic accessors of layout ec_activity_bind_card.
package kotlinx.android.synthetic.main.ec_activity_bind_card

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.jallevan.elcard.sdk.ui.widget.CardCVVInput
import com.jallevan.elcard.sdk.ui.widget.CardExpiredInput
import com.jallevan.elcard.sdk.ui.widget.CardPanInput
import com.jallevan.elcard.sdk.ui.widget.TitledInput
import ru.solvanor.beeline_wallet.R

/**
 * Each accessor reads its view again on every access; the card input classes come from the
 * com.jallevan.elcard widget package, and the view under each id must be of the declared class.
 */
val Activity.card_name_input: TitledInput
    get() = findViewById(R.id.card_name_input)

val Activity.card_pan_input: CardPanInput
    get() = findViewById(R.id.card_pan_input)

val Activity.card_expires_input: CardExpiredInput
    get() = findViewById(R.id.card_expires_input)

val Activity.card_cvv_input: CardCVVInput
    get() = findViewById(R.id.card_cvv_input)

/**
 * Typed only as View, so a view of any class under this id passes the cast.
 */
val Activity.card_cvv_info: View
    get() = findViewById(R.id.card_cvv_info)

val Activity.card_bind: Button
    get() = findViewById(R.id.card_bind)

/**
 * Found anew on each read, like the rest.
 */
val Activity.card_bind_error: TextView
    get() = findViewById(R.id.card_bind_error)
