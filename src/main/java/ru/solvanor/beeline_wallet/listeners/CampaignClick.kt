/*
 * Callback invoked with the Campaign object that the user clicked.
 */
package ru.solvanor.beeline_wallet.listeners

import ru.solvanor.beeline_wallet.entities.Campaign

interface CampaignClick {
    fun onCampaignClick(campaign: Campaign)
}
