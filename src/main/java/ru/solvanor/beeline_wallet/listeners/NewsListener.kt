/*
 * Callback invoked with the Campaign behind a clicked news item.
 */
package ru.solvanor.beeline_wallet.listeners

import ru.solvanor.beeline_wallet.entities.Campaign

interface NewsListener {
    fun onNewClick(campaign: Campaign)
}
