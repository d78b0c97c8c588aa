/*
 * Two no-argument callbacks: one to share, one to open a file.
 */
package ru.solvanor.beeline_wallet.dialogs.listeners

interface OnCovidConfirmListener {
	fun onShare()
	fun onOpenFile()
}
