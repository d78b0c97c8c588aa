/*
 * Shows one test result row by binding the whole item and then writing its result date separately.
 */
package ru.solvanor.beeline_wallet.features.covid.adapter

import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.databinding.CovidResultItemBinding
import ru.solvanor.beeline_wallet.entities.covid.CovidResultItem
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class CovidResultViewHolder(
    var binding: CovidResultItemBinding,
    listener: ClickableHolderListener
) : ClickableViewHolder(binding.root, listener) {
    fun onBind(item: CovidResultItem) {
        binding.item = item
        // Every "T" is replaced by a space, so "dayT10:30" shows as "day 10:30"; a null dateResult
        // sets null text.
        binding.resultDateTv.text = item.dateResult?.replace("T", " ")
    }
}
