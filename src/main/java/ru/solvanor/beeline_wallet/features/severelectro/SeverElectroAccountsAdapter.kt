/*
 * Shows service accounts in rows inflated from the shared account-item layout, and gives itself to
 * every holder as the click listener so row taps report back to this adapter.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class SeverElectroAccountsAdapter : ClickableRecyclerAdapter<ServiceAccount, SeverElectroAccountViewHolder>() {

    override fun onBind(holder: SeverElectroAccountViewHolder, position: Int) {
        // Guards against NO_POSITION (-1), which would make items[position] throw.
        if (position == RecyclerView.NO_POSITION) return
        val item = items[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeverElectroAccountViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.gas_accounts_item, parent, false)
        return SeverElectroAccountViewHolder(view, this)
    }

}
