/*
 * User row whose title is the username, plus the isIdent flag and number.
 */
package ru.solvanor.beeline_wallet.features.settings.items

open class SettingItemUserInfo(val username: String, val isIdent: Boolean, val number: String): SettingItem(username)
