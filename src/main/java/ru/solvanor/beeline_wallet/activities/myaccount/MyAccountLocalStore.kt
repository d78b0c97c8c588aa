/*
 * Holds a MyAccountUI reference and declares no members of its own.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

class MyAccountLocalStore(val ui: MyAccountUI) {

}
