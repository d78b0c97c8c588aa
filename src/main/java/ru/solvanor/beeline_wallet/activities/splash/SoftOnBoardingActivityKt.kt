/*
 * Names the preferences file and key for the onboarding viewed flag.
 */
@file:JvmName("SoftOnBoardingActivityKt")

package ru.solvanor.beeline_wallet.activities.splash

const val KEY_SOFT_ON_BOARDING_VIEWED = "soft_on_boarding_viewed"
const val PREFS_SOFT_ON_BOARDING = "SoftOnBoarding"
