/*
 * Binds ActiveSession items into session_item rows. Each holder receives this adapter, which the
 * activity also passes to its separate current-session header.
 */
package ru.solvanor.beeline_wallet.features.sessions

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.user.ActiveSession

class ActiveSessionsAdapter: ClickableRecyclerAdapter<ActiveSession, ActiveSessionViewHolder>() {
    override fun onBind(holder: ActiveSessionViewHolder, position: Int) {
        // List rows always bind with false; only the activity's header binds with true.
        holder.bind(items[position], false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActiveSessionViewHolder {
        return ActiveSessionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.session_item, parent, false), this)
    }
}
