/*
 * Adapter that inflates the gas account row for each holder and fills it from its list of service
 * accounts, passing itself as each holder's listener.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class VodokanalAccountsAdapter : ClickableRecyclerAdapter<ServiceAccount, VodokanalAccountViewHolder>() {
    override fun onBind(holder: VodokanalAccountViewHolder, position: Int) {
        // Position -1 (RecyclerView's no-position value) is skipped rather than used as a list
        // index.
        if (position != -1) {
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodokanalAccountViewHolder {
        return VodokanalAccountViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.gas_accounts_item, parent, false), this)
    }
}
