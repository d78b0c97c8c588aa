/*
 * Wraps Firebase Remote Config. init must run first because it sets the lateinit remoteConfig;
 * otherwise fetch and fetchAll throw UninitializedPropertyAccessException. init also applies
 * settings and the XML defaults. Both fetch methods fetch with a one-second cache expiration,
 * activate, and then call back from Task completion listeners.
 */
package ru.solvanor.beeline_wallet.remoteconfig

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import ru.solvanor.beeline_wallet.R

open class RemoteConfigFetcher {


    lateinit var remoteConfig: FirebaseRemoteConfig

    fun fetch(param: String, listener: OnRemoteConfigFetchedListener) {
        // If the fetch fails, the listener is never called.
        remoteConfig.fetch(1).addOnCompleteListener(object : OnCompleteListener<Void> {
            override fun onComplete(task: Task<Void>) {
                if (task.isSuccessful) {
                    remoteConfig.activate().addOnCompleteListener(object :
                        OnCompleteListener<Boolean> {
                        // Runs whether or not activation succeeded; getString returns the
                        // activated value or the XML default.
                        override fun onComplete(it: Task<Boolean>) {
                            Log.d("REMOTE_CONFIG: $param", remoteConfig.getString(param))
                            listener.onRemoteConfigFetched(
                                param,
                                remoteConfig.getString(param)
                            )
                        }
                    })
                }
            }
        })
    }

    fun fetchAll(listener: Runnable) {
        remoteConfig.fetch(1).addOnCompleteListener(object : OnCompleteListener<Void> {
            override fun onComplete(task: Task<Void>) {
                if (task.isSuccessful) {
                    remoteConfig.activate().addOnCompleteListener(object : OnCompleteListener<Boolean> {
                        override fun onComplete(it: Task<Boolean>) {
                                listener.run()
                        }
                    })
                } else {
                    // Running the listener even after a failed fetch lets callers continue with
                    // the previously active or default values.
                    listener.run()
                }
            }
        })
    }

    fun init() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build()
        remoteConfig.setConfigSettings(configSettings)
        remoteConfig.setDefaults(R.xml.remote_config_defaults)
    }
}
