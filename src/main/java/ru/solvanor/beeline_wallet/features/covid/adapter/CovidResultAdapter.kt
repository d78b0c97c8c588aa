/*
 * Does the same row work as the certification list, but for CovidResultItem and the
 * covid_result_item layout; each holder reports clicks to this adapter.
 */
package ru.solvanor.beeline_wallet.features.covid.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.databinding.CovidResultItemBinding
import ru.solvanor.beeline_wallet.entities.covid.CovidResultItem

class CovidResultAdapter : ClickableRecyclerAdapter<CovidResultItem, CovidResultViewHolder>() {
    override fun onBind(holder: CovidResultViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    /**
     * Rows are inflated without attaching to the parent, then wrapped by DataBindingUtil.bind; a
     * null binding fails at the !! on the return line.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CovidResultViewHolder {
        val binding = DataBindingUtil.bind<CovidResultItemBinding>(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.covid_result_item, parent, false)
        )
        return CovidResultViewHolder(binding!!, this)
    }

}
