/*
 * Supplies a RecyclerView with one row per CovidCertification. Rows come from the
 * covid_certification_item data-binding layout, and each holder gets this adapter as its click
 * listener.
 */
package ru.solvanor.beeline_wallet.features.covid.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.databinding.CovidCertificationItemBinding
import ru.solvanor.beeline_wallet.entities.covid.CovidCertification

class CovidCertificationAdapter : ClickableRecyclerAdapter<CovidCertification, CovidCertificationViewHolder>() {
    override fun onBind(holder: CovidCertificationViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CovidCertificationViewHolder {
        // The layout is inflated without attaching to the parent, because the RecyclerView
        // attaches rows itself. DataBindingUtil.bind then wraps the view, and a null binding makes
        // the !! below throw.
        val binding = DataBindingUtil.bind<CovidCertificationItemBinding>(
            LayoutInflater.from(
                parent.context
            ).inflate(
                R.layout.covid_certification_item,
                parent,
                false
            )
        )
        return CovidCertificationViewHolder(binding!!, this)
    }

}
