/*
 * Fills one certification row: the whole item goes to the layout's binding variable, and its
 * imageId is put into the icon directly.
 */
package ru.solvanor.beeline_wallet.features.covid.adapter

import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.databinding.CovidCertificationItemBinding
import ru.solvanor.beeline_wallet.entities.covid.CovidCertification
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class CovidCertificationViewHolder(
    var binding: CovidCertificationItemBinding,
    listener: ClickableHolderListener
) : ClickableViewHolder(binding.root, listener) {
    /**
     * Called for each position; it overwrites both the item and the icon, so a recycled holder
     * keeps neither from its previous row.
     */
    fun onBind(covidCertification: CovidCertification) {
        binding.item = covidCertification
        binding.covidIcon.setImageDrawable(covidCertification.imageId)

    }
}
