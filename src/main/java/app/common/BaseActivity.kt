package app.common

import android.content.Intent
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlin.reflect.KClass

/** Broadcast that closes every SDK screen listening with a FinishReceiver. */
const val BROADCAST_ACTION = "kg.onoi.smart_sdk.FINISH"

/**
 * Base of the SDK's screens. Subclasses set the content view from layoutId() in their onCreate.
 */
abstract class BaseActivity(@LayoutRes private val layoutRes: Int) : AppCompatActivity() {

    /** Set once the screen has set up its views. */
    var isViewCreated = false

    private val viewCache = HashMap<Int, View>()

    open fun layoutId(): Int = layoutRes

    fun intentFor(activityClass: KClass<*>): Intent = Intent(this, activityClass.java)

    /** findViewById that remembers what it found. */
    fun findCachedViewById(@IdRes id: Int): View? =
        viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

    /** Closes this screen and every other open SDK screen. */
    fun closeScreen() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(BROADCAST_ACTION))
        finish()
    }
}
