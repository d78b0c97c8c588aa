/*
 * Holds a fixed list of Useful entries and exposes it through LiveData for GovServicesFragment.
 * Which list is used is decided once, when the repository is constructed, from
 * RemoteConfigs.covidVaccinServiceEnabled; init then posts that list so observers receive it on
 * the main thread. Nothing else here changes the value, so every observer sees the same single
 * list for the lifetime of the object.
 */
package ru.solvanor.beeline_wallet.activities.main.govservicespage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.Useful

class GovServicesRepo {
    /**
     * Kept private and mutable; callers get it only as read-only LiveData from getAllUseful.
     */
    private val allUseful = MutableLiveData<List<Useful>>()
    /**
     * The flag is read only here, at construction: if it changes later, an existing repository
     * keeps the list it started with. With the flag on the list has eight entries, the two extra
     * ones first; with it off it has six.
     */
    private var usefulList = if (RemoteConfigs.covidVaccinServiceEnabled) {
        listOf(
            Useful(
                R.string.cov_certification_title,
                R.string.cov_certification_description,
                R.drawable.ic_cov_certificate,
                "https://wallet.example/useful/covid_certification",
                "covid_certificate"
            ),
            Useful(
                R.string.cov_pass_title,
                R.string.cov_pass_description,
                R.drawable.ic_cov_pass,
                "https://wallet.example/useful/covid_pass",
                "covid_pass"
            ),
            Useful(
                R.string.gik_registration,
                R.string.gik,
                R.drawable.ic_gik1,
                "https://wallet.example/useful/gik",
                "GIK_Opened"
            ),
            Useful(
                R.string.gik_consent_of_spouses,
                R.string.gik,
                R.drawable.ic_gik2,
                "https://wallet.example/useful/gik_spouses",
                "GIK_Spouses_Opened"
            ),
            Useful(
                R.string.check_diploma,
                R.string.check_diploma_info,
                R.drawable.ic_diploma,
                "https://wallet.example/useful/diploma",
                "Check_Diploma_Opened"
            ),
            Useful(
                R.string.check_attestat,
                R.string.check_attestat_info,
                R.drawable.ic_ates,
                "https://wallet.example/useful/attestat",
                "Check_Attestat_Opened"
            ),
            Useful(
                R.string.passport_info_of_citizens,
                R.string.passport_info_of_citizens_info,
                R.drawable.ic_pass,
                "https://wallet.example/useful/passport_info",
                "Passport_Info_Opened"
            ),
            Useful(
                R.string.driver_license_info,
                R.string.driver_license_info_info,
                R.drawable.ic_vd,
                "https://wallet.example/useful/driver_license",
                "Driver_License_Info_Opened"
            )
        )
    } else {
        // These six entries duplicate the last six of the branch above in the same order, so an
        // edit to one shared entry has to be made in both branches.
        listOf(
            Useful(
                R.string.gik_registration,
                R.string.gik,
                R.drawable.ic_gik1,
                "https://wallet.example/useful/gik",
                "GIK_Opened"
            ),
            Useful(
                R.string.gik_consent_of_spouses,
                R.string.gik,
                R.drawable.ic_gik2,
                "https://wallet.example/useful/gik_spouses",
                "GIK_Spouses_Opened"
            ),
            Useful(
                R.string.check_diploma,
                R.string.check_diploma_info,
                R.drawable.ic_diploma,
                "https://wallet.example/useful/diploma",
                "Check_Diploma_Opened"
            ),
            Useful(
                R.string.check_attestat,
                R.string.check_attestat_info,
                R.drawable.ic_ates,
                "https://wallet.example/useful/attestat",
                "Check_Attestat_Opened"
            ),
            Useful(
                R.string.passport_info_of_citizens,
                R.string.passport_info_of_citizens_info,
                R.drawable.ic_pass,
                "https://wallet.example/useful/passport_info",
                "Passport_Info_Opened"
            ),
            Useful(
                R.string.driver_license_info,
                R.string.driver_license_info_info,
                R.drawable.ic_vd,
                "https://wallet.example/useful/driver_license",
                "Driver_License_Info_Opened"
            )

        )
    }

    init {
        // postValue hands the list to the main thread asynchronously, so right after construction
        // the LiveData may still hold no value; observers registered before the post runs get the
        // list when it is dispatched.
        allUseful.postValue(usefulList)
    }

    /**
     * Returns the same LiveData on every call, typed as LiveData so callers cannot set values.
     */
    fun getAllUseful(): LiveData<List<Useful>> {
        return allUseful
    }
}
