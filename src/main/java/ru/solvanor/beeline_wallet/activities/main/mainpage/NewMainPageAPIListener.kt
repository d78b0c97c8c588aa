/*
 * Callback through which NewMainPageAPI hands successfully loaded campaigns to its owner.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage

import ru.solvanor.beeline_wallet.entities.Campaign

interface NewMainPageAPIListener {
    fun onCampaignsLoaded(campaigns: List<Campaign>)
}
