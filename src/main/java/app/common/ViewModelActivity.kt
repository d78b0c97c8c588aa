/*
 * Base activity that builds its view model through a factory and listens for a local finish
 * broadcast. For a BaseViewModel it also links the model's loading state and error handler to this
 * activity. onCreate must finish before the view model launches work, and onDestroy removes the
 * receiver registration.
 */
package app.common

import android.content.IntentFilter
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.data.ViewModelFactory
import app.ui.click.FullScreenProgressDialog
import kotlin.reflect.KClass

abstract class ViewModelActivity<T : ViewModel>(
    @LayoutRes private val layoutRes: Int,
    private val vmClass: KClass<T>
) : BaseActivity(layoutRes) {

    lateinit var viewModel: T

    lateinit var exceptionHandler: ErrorHandler

    var loadingDialog: FullScreenProgressDialog? = null

    private var finishReceiver: FinishReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exceptionHandler = ErrorHandler(this)
        viewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(vmClass.java)
        finishReceiver = FinishReceiver(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(
            finishReceiver!!,
            IntentFilter(BROADCAST_ACTION)
        )

        setContentView(layoutRes)

        (viewModel as? BaseViewModel<*>)?.run {
            loadingState.observe(this@ViewModelActivity, LoadingObserver<T>(this@ViewModelActivity))
            // The view model's handler is lateinit, so its launches depend on this assignment; the
            // handler holds this activity as its context.
            this.exceptionHandler = this@ViewModelActivity.exceptionHandler
        }
    }

    override fun onDestroy() {
        finishReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        finishReceiver = null
        // A configuration change keeps the view model alive, so its coroutines keep running. Only
        // a real finish cancels the Job, and after that the scope cannot launch anything.
        if (!isChangingConfigurations) {
            (viewModel as? BaseViewModel<*>)?.job?.cancel()
        }
        super.onDestroy()
    }

    override fun layoutId(): Int = layoutRes
}
