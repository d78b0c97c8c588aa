/*
 * Declares no callbacks yet. MyAccountAPI holds one as its listener.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

interface MyAccountAPIListener {

}
