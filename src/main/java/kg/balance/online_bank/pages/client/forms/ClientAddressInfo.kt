/*
 * Collects the client's registered address in a form with linked region, district and village
 * pickers fed by RegionsViewModel, plus street, house and apartment fields. onCreate builds the
 * layout, wires the listeners, subscribes to the view model's lists and loading flags and starts
 * the region load, then showData stores the saved codes. Each list observer uses its stored code
 * to preselect the matching entry when data arrives. Picking a region or district passes its
 * position to the view model. On Next, isValid gates saveData, which turns picker positions into
 * codes, writes them to ClientPrefs and closes with RESULT_OK.
 */
package kg.balance.online_bank.pages.client.forms

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar

import androidx.activity.viewModels
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar

import java.util.function.Function
import java.util.stream.Collectors

import kg.balance.madinadesign.MadinaTextField
import kg.balance.madinadesign.OnItemSelectedListener
import kg.balance.online_bank.OnlineBank
import kg.balance.online_bank.R
import kg.balance.online_bank.common.ToolbarActivity
import kg.balance.online_bank.models.ClientData
import kg.balance.online_bank.models.District
import kg.balance.online_bank.models.Region
import kg.balance.online_bank.models.Section
import kg.balance.online_bank.models.Village
import kg.balance.online_bank.pages.client.ClientPrefs

open class ClientAddressInfo : ToolbarActivity() {

    /**
     * Scoped to this activity; it holds the loaded lists, so saveData and subclasses ask it to
     * turn picker positions back into codes.
     */
    protected val regionsViewModel by viewModels<RegionsViewModel>()

    /**
     * Assigned in onCreate before showData runs, so showData and saveData can rely on it.
     */
    protected lateinit var preferences: ClientPrefs
    /**
     * Saved codes waiting to be preselected; zero means nothing to preselect. Each is reset to
     * zero after the first non-empty list of its level arrives, so later reloads do not force the
     * old choice again.
     */
    protected var initialRegionCode = 0
    protected var initialDistrictCode = 0
    protected var initialVillageCode = 0

    /**
     * Only wires listeners; the pickers are filled later by the observers in initVM.
     */
    private fun initUI() {
        setTitle(R.string.address)

        findViewById<Button>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The form closes only when validation passes; otherwise the fields stay open and
                // a short snackbar is shown.
                if (isValid()) {
                    saveData()

                    // Tells the calling screen the address section was saved.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    Snackbar.make(findViewById<NestedScrollView>(R.id.childView),
                                  getString(R.string.please_fill_this_field),
                                  Snackbar.LENGTH_SHORT)
                            .show()
                }
            }
        })

        findViewById<MadinaTextField>(R.id.regionInput).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(
                sender: MadinaTextField,
                position: Int,
                item: String
            ) {
                // Only the position is passed; the view model maps it to a region itself.
                regionsViewModel.regionChanged(position)
            }
        })
        findViewById<MadinaTextField>(R.id.districtInput).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(
                sender: MadinaTextField,
                position: Int,
                item: String
            ) {
                // The current region position is sent along with the district position, so the
                // view model can resolve the district within that region.
                regionsViewModel.districtChanged(
                    findViewById<MadinaTextField>(R.id.regionInput).selectedItemPosition, position)
            }
        })
    }

    private fun initVM() {
        regionsViewModel.initWithApi(OnlineBank.loansApi)

        // Observers bound to this activity receive values only once it is started, which is after
        // showData has stored the initial codes.
        regionsViewModel.regions.observe(this, object : Observer<List<Region?>?> {
            override fun onChanged(regions: List<Region?>?) {
                findViewById<MadinaTextField>(R.id.regionInput).setSpinnerItems(
                    ArrayList(regions!!.stream()
                                  .map<String>(Function<Region?, String> { region: Region? -> region!!.name })
                                  .collect(Collectors.toList())), false)

                // Preselect the stored region once, then forget it
                if (!regions.isEmpty()) {
                    // The lookup matches codes, not names. For example, codes [10, 20, 30] with a
                    // saved code of 20 give position 1, and region 1 is selected.
                    if (initialRegionCode != 0) {
                        val position: Int = regions.stream()
                            .map<Int>(Function<Region?, Int> { region: Region? -> region!!.codes })
                            .collect(Collectors.toList())
                            .indexOf(initialRegionCode)
                        if (position >= 0) {
                            findViewById<MadinaTextField>(R.id.regionInput).setSelectedItemPosition(position)
                        }
                        // This is cleared even when the code was not found, so an outdated saved
                        // code is tried only once.
                        initialRegionCode = 0
                    }
                }
            }
        })

        regionsViewModel.districts.observe(this, object : Observer<List<District?>?> {
            override fun onChanged(districts: List<District?>?) {
                // Clearing first keeps a district name from the previous region from lingering
                // when a new list arrives.
                findViewById<MadinaTextField>(R.id.districtInput).setText("")

                findViewById<MadinaTextField>(R.id.districtInput).setSpinnerItems(
                    ArrayList(districts!!.stream()
                                  .map<String>(Function<District?, String> { district: District? -> district!!.name })
                                  .collect(Collectors.toList())), false)

                if (!districts.isEmpty()) {
                    if (initialDistrictCode != 0) {
                        // This uses the same code-to-position lookup as for regions, applied to
                        // districts.
                        val position: Int = districts.stream()
                            .map<Int>(Function<District?, Int> { district: District? -> district!!.codes })
                            .collect(Collectors.toList())
                            .indexOf(initialDistrictCode)
                        if (position >= 0) {
                            findViewById<MadinaTextField>(R.id.districtInput).setSelectedItemPosition(position)
                        }
                        initialDistrictCode = 0
                    }
                }
            }
        })

        regionsViewModel.villages.observe(this, object : Observer<List<Village?>?> {
            override fun onChanged(villages: List<Village?>?) {
                // The village field is reset for the same reason as the district field.
                findViewById<MadinaTextField>(R.id.villageInput).setText("")

                findViewById<MadinaTextField>(R.id.villageInput).setSpinnerItems(
                    ArrayList(villages!!.stream()
                                  .map<String>(Function<Village?, String> { village: Village? -> village!!.name })
                                  .collect(Collectors.toList())), false)

                if (!villages.isEmpty()) {
                    if (initialVillageCode != 0) {
                        val position: Int = villages.stream()
                            .map<Int>(Function<Village?, Int> { village: Village? -> village!!.codes })
                            .collect(Collectors.toList())
                            .indexOf(initialVillageCode)
                        if (position >= 0) {
                            findViewById<MadinaTextField>(R.id.villageInput).setSelectedItemPosition(position)
                        }
                        initialVillageCode = 0
                    }
                }
            }
        })

        // Each level has its own progress bar, shown only while its list is loading.
        regionsViewModel.regionsLoading.observe(this, object : Observer<Boolean?> {
            override fun onChanged(loading: Boolean?) {
                val regionProgress: ProgressBar = findViewById<ProgressBar>(R.id.regionProgress)
                regionProgress.setVisibility(if (loading!!) View.VISIBLE else View.GONE)
            }
        })

        regionsViewModel.districtsLoading.observe(this, object : Observer<Boolean?> {
            override fun onChanged(loading: Boolean?) {
                val districtProgress: ProgressBar = findViewById<ProgressBar>(R.id.districtProgress)
                districtProgress.setVisibility(if (loading!!) View.VISIBLE else View.GONE)
            }
        })

        regionsViewModel.villagesLoading.observe(this, object : Observer<Boolean?> {
            override fun onChanged(loading: Boolean?) {
                val villageProgress: ProgressBar = findViewById<ProgressBar>(R.id.villageProgress)
                villageProgress.setVisibility(if (loading!!) View.VISIBLE else View.GONE)
            }
        })

        // loading
        regionsViewModel.loadRegions()
    }

    /**
     * Every field is checked without stopping at the first failure, so each empty one gets its own
     * error. District, village and apartment are not required.
     */
    private fun isValid(): Boolean {
        var isValid = true

        // checks
        for (field in listOf<MadinaTextField?>(
            findViewById(R.id.regionInput),
            findViewById(R.id.streetInput),
            findViewById(R.id.houseNumberInput)
        )) {
            if (field!!.text.length == 0) {
                field.setError(getString(R.string.please_fill_this_field))
                isValid = false
            }
        }

        return isValid
    }

    /**
     * The order matters: the views must exist before initUI and initVM look them up, and
     * preferences must be set before showData reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ob_address_info)

        preferences = ClientPrefs(this)

        initUI()
        initVM()
        // This runs after the observers are registered but before they fire, so the initial codes
        // are ready for preselection.
        showData()
    }

    /**
     * Open so a subclass can fill the same form from other ClientData fields. A null street shows
     * as an empty field.
     */
    protected open fun showData() {
        val data: ClientData = preferences.getClientData()

        initialRegionCode = data.regionCode
        initialDistrictCode = data.districtCode
        initialVillageCode = data.villageCode
        findViewById<MadinaTextField>(R.id.streetInput).setText(data.street ?: "")
        findViewById<MadinaTextField>(R.id.houseNumberInput).setText(data.houseNumber)
        findViewById<MadinaTextField>(R.id.apartmentNumberInput).setText(data.apartmentNumber)
    }

    /**
     * The stored record is read first and only the address fields are replaced, so other sections
     * survive the save.
     */
    protected open fun saveData() {
        val data: ClientData = preferences.getClientData()

        // Positions are turned into codes by the view model from the lists it currently holds.
        data.regionCode = regionsViewModel.getSelectedRegionCode(
            findViewById<MadinaTextField>(R.id.regionInput).selectedItemPosition)
        data.districtCode = regionsViewModel.getSelectedDistrictCode(
            findViewById<MadinaTextField>(R.id.districtInput).selectedItemPosition)
        data.villageCode = regionsViewModel.getSelectedVillageCode(
            findViewById<MadinaTextField>(R.id.villageInput).selectedItemPosition)
        data.street = findViewById<MadinaTextField>(R.id.streetInput).text
        data.houseNumber = findViewById<MadinaTextField>(R.id.houseNumberInput).text
        data.apartmentNumber = findViewById<MadinaTextField>(R.id.apartmentNumberInput).text

        // Marks this form as done in the stored record.
        data.setSectionFilled(Section.ADDRESS, true)

        val sameAddressCheckbox: CheckBox = findViewById(R.id.sameAddressCheckbox)
        // When checked, the same values are also copied into the actual-address fields, and that
        // section is marked filled, so the separate actual-address form can be skipped.
        if (sameAddressCheckbox.isChecked()) {
            data.actualRegionCode = regionsViewModel.getSelectedRegionCode(
                findViewById<MadinaTextField>(R.id.regionInput).selectedItemPosition)
            data.actualDistrictCode = regionsViewModel.getSelectedDistrictCode(
                findViewById<MadinaTextField>(R.id.districtInput).selectedItemPosition)
            data.actualVillageCode = regionsViewModel.getSelectedVillageCode(
                findViewById<MadinaTextField>(R.id.villageInput).selectedItemPosition)
            data.actualStreet = findViewById<MadinaTextField>(R.id.streetInput).text
            data.actualHouseNumber = findViewById<MadinaTextField>(R.id.houseNumberInput).text
            data.actualApartmentNumber = findViewById<MadinaTextField>(R.id.apartmentNumberInput).text

            data.setSectionFilled(Section.ACTUAL_ADDRESS, true)
        }

        // Nothing is written to preferences until this call.
        preferences.saveClientData(data)
    }
}
