/*
 * Collects a user's country, region, street address and workplace for identification, and stores
 * them in IdentificationPrefs. On creation the screen wires its field listeners and starts the
 * country load through RegionsWithCountryViewModel. It then fills the fields from saved data and
 * records the saved ids, so the list observers can reselect those items once the lists arrive. The
 * chosen country decides whether the region is a loaded dropdown or free text. Next validates the
 * required fields, writes codes and address text back, marks the WORK_INFO section filled and
 * finishes with RESULT_OK.
 */
package ru.solvanor.beeline_wallet.activities.identification

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import java.util.Locale
import kg.balance.madinadesign.MadinaTextField
import kg.balance.madinadesign.OnItemSelectedListener
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.api.RegionsApi
import ru.solvanor.beeline_wallet.entities.identification.Section
import ru.solvanor.beeline_wallet.utils.prefs.IdentificationPrefs

class ActivityWorkInfo : ToolbarActivity() {

    private lateinit var preferences: IdentificationPrefs

    /**
     * These are saved ids waiting to be reselected when their lists load. A value of 0 means
     * nothing is pending, and each observer resets its id to 0 after one attempt.
     */
    private var initialCountryId = 0
    private var initialRegionId = 0
    private var initialDistrictId = 0
    private var initialVillageId = 0

    private val regionsVM: RegionsWithCountryViewModel by viewModels()

    private fun initUI() {
        setTitle(R.string.address_and_work)

        findViewById<Button>(R.id.btnNext).setOnClickListener {
            saveData()
        }

        // Any country pick reruns invalidateFields, which rebuilds the region input for that
        // country.
        findViewById<MadinaTextField>(R.id.countryInput)
            .setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(sender: MadinaTextField, position: Int, item: String) {
                    invalidateFields()
                }
            })

        findViewById<MadinaTextField>(R.id.regionInput)
            .setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(sender: MadinaTextField, position: Int, item: String) {
                    // Passes the chosen region index to the view model, using the same order as
                    // the region spinner items.
                    regionsVM.regionChanged(position)
                }
            })
    }

    private fun initVM() {
        val regionsApi: RegionsApi = App.getRegionsApi()
        regionsVM.initWithApi(regionsApi)
        regionsVM.countries.observe(this, Observer { countries ->
            findViewById<MadinaTextField>(R.id.countryInput)
                .setSpinnerItems(countries.map { it.name }, false)

            // Restores the saved country once. With list ids [5, 7] and initialCountryId 7, index
            // 1 is selected. An id that is not in the list gives -1 and leaves the selection
            // alone, but the id is still cleared, so later emissions never override the user's
            // pick.
            if (countries.isNotEmpty() && initialCountryId != 0) {
                val index = countries.indexOfFirst { it.id == initialCountryId }
                if (index >= 0) findViewById<MadinaTextField>(R.id.countryInput).selectedItemPosition =
                    index
                initialCountryId = 0
            }
        })
        regionsVM.regions.observe(this, Observer { regions ->
            findViewById<MadinaTextField>(R.id.regionInput)
                .setSpinnerItems(regions.map { it.name }, false)

            // Does the same one-time restore for the region list, which only fills after a country
            // triggers loadRegions.
            if (regions.isNotEmpty() && initialRegionId != 0) {
                val index = regions.indexOfFirst { it.id == initialRegionId }
                if (index >= 0) findViewById<MadinaTextField>(R.id.regionInput).selectedItemPosition =
                    index
                initialRegionId = 0
            }
        })
        regionsVM.countriesLoading.observe(this, Observer { loading ->
            findViewById<ProgressBar>(R.id.countryProgress).visibility =
                if (loading) View.VISIBLE else View.GONE
        })
        regionsVM.regionsLoading.observe(this, Observer { loading ->
            findViewById<ProgressBar>(R.id.regionProgress).visibility =
                if (loading) View.VISIBLE else View.GONE
        })

        // Called before showData sets the initial ids; the observers read those ids only when a
        // list is delivered.
        regionsVM.loadCountries()
    }

    private fun invalidateFields() {
        // Matching uses the visible country text upper-cased with a Russian locale, so both the
        // Cyrillic and Latin spellings, in any letter case, take the dropdown branch.
        when (findViewById<MadinaTextField>(R.id.countryInput).text.uppercase(Locale("ru"))) {
            "КЫРГЫЗСТАН", "KYRGYZSTAN" -> {
                // Switches the region field to a dropdown, clears any old text and fetches the
                // region list that the regions observer will fill.
                findViewById<MadinaTextField>(R.id.regionInput).setDropdown(true)
                findViewById<MadinaTextField>(R.id.regionInput).text = ""
                regionsVM.loadRegions()
            }
            else -> {
                // Any other country turns the region field into free text with no choices.
                findViewById<MadinaTextField>(R.id.regionInput).setDropdown(false)
                findViewById<MadinaTextField>(R.id.regionInput).setSpinnerItems(emptyList())
            }
        }
    }

    private fun isValid(): Boolean {
        var allValid = true
        // Every field is checked without stopping at the first blank one, so all empty required
        // fields show an error together. Village, settlement, ato and apartment are not required
        // here.
        listOf<MadinaTextField>(
            findViewById(R.id.countryInput),
            findViewById(R.id.regionInput),
            findViewById(R.id.districtInput),
            findViewById(R.id.streetInput),
            findViewById(R.id.houseNumberInput),
            findViewById(R.id.workPlaceInput),
            findViewById(R.id.jobTitleInput)
        ).forEach { field ->
            if (field.text.isBlank()) {
                field.setError(getString(R.string.please_fill_this_field))
                allValid = false
            }
        }
        return allValid
    }

    private fun saveData() {
        if (isValid()) {
            val data = preferences.getIdentificationData()
            data.workPlace = findViewById<MadinaTextField>(R.id.workPlaceInput).text
            data.position = findViewById<MadinaTextField>(R.id.jobTitleInput).text

            // Codes come from the view model by spinner position, so they depend on the spinner
            // items staying in the same order as the loaded lists.
            data.countryCode = regionsVM
                .getSelectedCountryCode(findViewById<MadinaTextField>(R.id.countryInput).selectedItemPosition)
            data.regionCode = regionsVM
                .getSelectedRegionId(findViewById<MadinaTextField>(R.id.regionInput).selectedItemPosition)
            data.districtCode = regionsVM
                .getSelectedDistrictId(findViewById<MadinaTextField>(R.id.districtInput).selectedItemPosition)
            data.villageCode = regionsVM
                .getSelectedVillageId(findViewById<MadinaTextField>(R.id.villageInput).selectedItemPosition)

            data.accomodationAddress.country = findViewById<MadinaTextField>(R.id.countryInput).text
            // City, district and village keep their stored values when the field is blank, whereas
            // settlement, ato, street, house and apartment are always overwritten.
            if (!findViewById<MadinaTextField>(R.id.regionInput).text.isBlank()) data.accomodationAddress.city =
                findViewById<MadinaTextField>(R.id.regionInput).text
            if (!findViewById<MadinaTextField>(R.id.districtInput).text.isBlank()) data.accomodationAddress.district =
                findViewById<MadinaTextField>(R.id.districtInput).text
            if (!findViewById<MadinaTextField>(R.id.villageInput).text.isBlank()) data.accomodationAddress.village =
                findViewById<MadinaTextField>(R.id.villageInput).text
            data.accomodationAddress.settlement =
                findViewById<MadinaTextField>(R.id.settlementInput).text
            data.accomodationAddress.ato = findViewById<MadinaTextField>(R.id.atoInput).text
            data.accomodationAddress.street = findViewById<MadinaTextField>(R.id.streetInput).text
            data.accomodationAddress.house =
                findViewById<MadinaTextField>(R.id.houseNumberInput).text
            data.accomodationAddress.apartment =
                findViewById<MadinaTextField>(R.id.apartmentNumberInput).text

            // The section flag is saved together with the data, and RESULT_OK tells the caller
            // this step is complete.
            data.setSectionFilled(Section.WORK_INFO, true)
            preferences.saveIdentificationData(data)
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun showData() {
        val data = preferences.getIdentificationData()

        // Expects workPlace and position to be non-null in stored data; a null throws here.
        findViewById<MadinaTextField>(R.id.workPlaceInput).text = data.workPlace!!
        findViewById<MadinaTextField>(R.id.jobTitleInput).text = data.position!!

        // Country and region are restored through these ids rather than text, because the
        // observers select the matching list item. The country text itself is not written here.
        initialCountryId = data.countryCode
        initialRegionId = data.regionCode
        initialDistrictId = data.districtCode
        initialVillageId = data.villageCode

        findViewById<MadinaTextField>(R.id.regionInput).text = data.accomodationAddress.city ?: ""
        findViewById<MadinaTextField>(R.id.districtInput).text =
            data.accomodationAddress.district ?: ""
        findViewById<MadinaTextField>(R.id.villageInput).text =
            data.accomodationAddress.village ?: ""
        findViewById<MadinaTextField>(R.id.settlementInput).text =
            data.accomodationAddress.settlement ?: ""
        findViewById<MadinaTextField>(R.id.atoInput).text = data.accomodationAddress.ato ?: ""
        findViewById<MadinaTextField>(R.id.streetInput).text = data.accomodationAddress.street ?: ""
        findViewById<MadinaTextField>(R.id.houseNumberInput).text =
            data.accomodationAddress.house ?: ""
        findViewById<MadinaTextField>(R.id.apartmentNumberInput).text =
            data.accomodationAddress.apartment ?: ""
    }

    /**
     * The layout is inflated and the prefs created before initUI, initVM and showData look up
     * views and read stored data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_info)

        preferences = IdentificationPrefs(this)

        initUI()
        initVM()

        showData()
    }
}
