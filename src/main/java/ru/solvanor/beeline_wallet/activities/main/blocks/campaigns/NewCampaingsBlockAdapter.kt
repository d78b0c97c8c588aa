/*
 * Supplies carousel items to the ViewPager2 in CampaignsBlock. Each new holder inflates the
 * campaign item layout and gets this adapter as its click listener. onBind hands the campaign at
 * that position to the holder. CampaignsBlock.updateCampaigns replaces items and refreshes the
 * whole list.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.campaigns

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.Campaign

class NewCampaingsBlockAdapter: ClickableRecyclerAdapter<Campaign, CampaignBlockAdapterViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBind(holder: CampaignBlockAdapterViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CampaignBlockAdapterViewHolder {
        return CampaignBlockAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.campaings_block_item, parent, false),
            this
        )
    }
}
