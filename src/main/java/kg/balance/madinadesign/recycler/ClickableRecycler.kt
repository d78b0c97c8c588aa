/*
 * Makes the wallet's clickable adapter, view holder and click listeners usable under this
 * package's names, with the same type parameters.
 */
package kg.balance.madinadesign.recycler

typealias ClickableRecyclerAdapter<ItemType, VH> = ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter<ItemType, VH>
typealias ClickableViewHolder = ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
typealias ClickableHolderListener = ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
typealias OnAdapterItemClickListener<T> = ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener<T>
