/*
 * Declares an empty ViewModel subclass that holds no state and has no members.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.transfer

import androidx.lifecycle.ViewModel

class ToElcartViewModel : ViewModel() {
}
