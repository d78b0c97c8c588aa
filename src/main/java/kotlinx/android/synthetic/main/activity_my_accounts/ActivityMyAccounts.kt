// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_my_accounts.
package kotlinx.android.synthetic.main.activity_my_accounts

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R

val Activity.yourCards: TextView
    get() = findViewById(R.id.yourCards)

val Activity.yourAccountsRecyclerView: RecyclerView
    get() = findViewById(R.id.yourAccountsRecyclerView)
