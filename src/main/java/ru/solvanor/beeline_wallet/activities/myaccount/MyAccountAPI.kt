/*
 * Keeps a listener, a local store and a CompositeDisposable that groups Rx subscriptions.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

import io.reactivex.disposables.CompositeDisposable

class MyAccountAPI(
    val listener: MyAccountAPIListener,
    val store: MyAccountLocalStore
) {

    private val disposables = CompositeDisposable()

}
