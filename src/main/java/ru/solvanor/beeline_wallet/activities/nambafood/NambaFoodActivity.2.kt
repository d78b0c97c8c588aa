package ru.solvanor.beeline_wallet.activities.nambafood

/**
 * Marks that no tag is selected yet.
 */
const val NO_TAG = -1
