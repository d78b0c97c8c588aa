/*
 * Collects three readiness flags that the splash screen's callbacks set in any order, and runs
 * onDone from whichever setter completes the set.
 */
package ru.solvanor.beeline_wallet.activities.splash

// Runs onDone once versions, language and remote configs are all in place.
class WaitForCondition(val onDone: Runnable) {

    private var versionsGot = false
    private var languageSet = false
    private var remoteConfigsGot = false

    /**
     * Any later setter call runs onDone again.
     */
    private fun checkAllSet() {
        if (versionsGot && languageSet && remoteConfigsGot)
            onDone.run()
    }

    fun languageSet() {
        languageSet = true
        checkAllSet()
    }

    fun remoteConfigsGot() {
        remoteConfigsGot = true
        checkAllSet()
    }

    fun versionsGot() {
        versionsGot = true
        checkAllSet()
    }
}
