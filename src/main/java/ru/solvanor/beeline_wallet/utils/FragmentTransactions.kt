/*
 * Declares the operations a host uses to manage fragments in a container view id: adding,
 * replacing with optional arguments, back-stack entry and animation views, removing a fragment,
 * clearing the back stack and looking up the last fragment for an id. Only the contract is
 * declared here, so how each operation is carried out is up to each implementer.
 */
package ru.solvanor.beeline_wallet.utils

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

interface FragmentTransactions {

    fun addFragmentWithArguments(fragment: Fragment,
                                 container: Int,
                                 arguments: Bundle)

    fun replaceFragmentWithArguments(fragment: Fragment,
                                     container: Int,
                                     arguments: Bundle,
                                     addToStack: Boolean)

    fun addFragment(fragment: Fragment,
                    container: Int)

    fun replaceFragment(fragment: Fragment,
                        container: Int,
                        addToStack: Boolean)

    fun replaceFragment(fragment: Fragment,
                        container: Int,
                        addToStack: Boolean,
                        firstAnimation: View,
                        secondAnimation: View)

    fun removeFragment(fragment: Fragment)

    fun clearBackStack()

    fun getLastFragment(id: Int): Fragment?
}
