/*
 * An application-scoped AndroidViewModel holding a MyAccountVMRepo, initially null, and an RxJava
 * CompositeDisposable.
 */
package ru.solvanor.beeline_wallet.fragments

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable

class MyAccountViewModel(app: Application) : AndroidViewModel(app) {
    private var repo: MyAccountVMRepo? = null
    private val disposable = CompositeDisposable()
}
