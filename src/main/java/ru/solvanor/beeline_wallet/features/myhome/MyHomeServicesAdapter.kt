/*
 * Adapter that shows Useful items as "my home" service rows, inflating my_home_service_item for
 * each. It hands itself to each holder as the click listener, so row clicks go through
 * ClickableRecyclerAdapter.
 */
package ru.solvanor.beeline_wallet.features.myhome

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.Useful
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter

class MyHomeServicesAdapter : ClickableRecyclerAdapter<Useful, MyHomeServiceViewHolder>() {

    override fun onBind(holder: MyHomeServiceViewHolder, position: Int) {
        // The item, a Useful, is handed to the holder's bind as it is.
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHomeServiceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.my_home_service_item,
            parent, false
        )
        return MyHomeServiceViewHolder(view, this)
    }

}
