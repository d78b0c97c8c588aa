/*
 * Lists NambaFoodObject entries of three concrete kinds, cafes, pharmacies and shops, in one row
 * layout by mapping each kind's fields onto the same holder.bind arguments.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.NambaFoodObjectViewHolder
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodCafe
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodPharmacy
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodShop

class NambaFoodCafesAdapter : ClickableRecyclerAdapter<NambaFoodObject, NambaFoodObjectViewHolder>
() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBind(holder: NambaFoodObjectViewHolder, position: Int) {
        val item = items[position]
        // Cafes fill the first two slots with title and special, while pharmacies and shops use
        // name and description; an item of any other NambaFoodObject type gets no bind call.
        if (item is NambaFoodCafe) {
            holder.bind(item.title, item.special, item.image, item.isNew, item.isBest,
                item.maxDiscount)
        } else if (item is NambaFoodPharmacy) {
            holder.bind(item.name, item.description, item.image, item.isNew, item.isBest,
                item.maxDiscount)
        } else if (item is NambaFoodShop) {
            holder.bind(item.name, item.description, item.image, item.isNew, item.isBest,
                item.maxDiscount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NambaFoodObjectViewHolder {
        // viewType is not read, so every row uses namba_food_cafe_item.
        return NambaFoodObjectViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.namba_food_cafe_item, parent, false), this)
    }
}
