package ru.solvanor.beeline_wallet

/**
 * The remote config flags, copied here once fetched (or read from the defaults).
 */
object RemoteConfigs {
    var elcartDisabled = false
    var visaDisabled = false
    var newYearGiftDisabled = true
    var tulparEnabled = false
    var identificationNotificationEnabled = false
    var bonusCodeEnabled = false
    var beelineCashbackEnabled = false
    var covidVaccinServiceEnabled = false
}
