/*
 * Callback the identification banner invokes when the user taps it.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.identication

interface IdentificationStatusBlockListener {

    fun onIdentStatusClick()
}
