/*
 * Receives campaign clicks from CampaignsBlock, and plain view clicks as a View.OnClickListener.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.campaigns

import android.view.View
import ru.solvanor.beeline_wallet.entities.Campaign

interface CampaignsBlockListener: View.OnClickListener {
    fun onCampaignClick(campaign: Campaign)
}
