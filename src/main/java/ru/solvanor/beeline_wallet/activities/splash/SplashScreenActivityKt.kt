/*
 * Constants the splash screen uses for preferences, intent extras and onboarding result.
 */
@file:JvmName("SplashScreenActivityKt")

package ru.solvanor.beeline_wallet.activities.splash

const val UPDATE_ALERTS = "update_alerts"

const val KEY_UNREGISTER_FCM_TOKEN = "unregister_fcm"

const val REQUEST_CODE_SOFT_ON_BOARDING = 99
