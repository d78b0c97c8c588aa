/*
 * Maps provider names to enum entries that carry title and info string resources, and resolves
 * unmatched names to Unknown.
 */
package ru.solvanor.beeline_wallet.enums

import android.annotation.SuppressLint
import androidx.annotation.StringRes
import ru.solvanor.beeline_wallet.R

@SuppressLint("DefaultLocale")
enum class ServiceProvider(@StringRes val title: Int, @StringRes val info: Int) {
    Umai(R.string.bm_technologies, R.string.umai_info),
    Kassa24(R.string.kassa24, R.string.kassa24_info),
    /**
     * Dos, Ps2 and Ps1 share the same title and info resources.
     */
    Dos(R.string.doscredo_bank, R.string.doscredo_info),
    Ps2(R.string.doscredo_bank, R.string.doscredo_info),
    Ps1(R.string.doscredo_bank, R.string.doscredo_info),
    Balance(R.string.balancekg, R.string.balancekg_info),
    Unknown(R.string.unknown, R.string.unknown);

    companion object {
        fun find(provider: String?): ServiceProvider {
            return try {
                // Compares the lowercased entry name with the raw input, so the input must already
                // be lowercase: "kassa24" finds Kassa24, but "Kassa24" or null makes first throw,
                // and the catch returns Unknown.
                values().first { it.name.lowercase() == provider }
            } catch (e: Exception) {
                Unknown
            }
        }
    }
}
