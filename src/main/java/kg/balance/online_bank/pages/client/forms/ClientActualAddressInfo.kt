/*
 * Reuses the registered-address form for the client's actual address. The layout, pickers,
 * validation and Next flow are the same, but data is read from and written to the actual* fields
 * of ClientData. The base onCreate runs in full first, and its calls to showData and saveData
 * dispatch to the overrides here. After that, the title is replaced and the same-address checkbox
 * is hidden.
 */
package kg.balance.online_bank.pages.client.forms

import android.os.Bundle
import android.view.View
import android.widget.CheckBox

import kg.balance.madinadesign.MadinaTextField
import kg.balance.online_bank.R
import kg.balance.online_bank.models.ClientData
import kg.balance.online_bank.models.Section

class ClientActualAddressInfo : ClientAddressInfo() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.actual_address)

        val sameAddressCheckbox: CheckBox = findViewById(R.id.sameAddressCheckbox)
        // It is hidden because this class's saveData never reads it.
        sameAddressCheckbox.setVisibility(View.GONE)
    }

    /**
     * The base onCreate calls this after initVM, so these codes drive preselection exactly as in
     * the parent.
     */
    override fun showData() {
        val data: ClientData = preferences.getClientData()

        initialRegionCode = data.actualRegionCode
        initialDistrictCode = data.actualDistrictCode
        initialVillageCode = data.actualVillageCode
        findViewById<MadinaTextField>(R.id.streetInput).setText(data.actualStreet)
        findViewById<MadinaTextField>(R.id.houseNumberInput).setText(data.actualHouseNumber)
        findViewById<MadinaTextField>(R.id.apartmentNumberInput).setText(data.actualApartmentNumber)
    }

    override fun saveData() {
        val data: ClientData = preferences.getClientData()

        data.actualRegionCode = regionsViewModel.getSelectedRegionCode(
            findViewById<MadinaTextField>(R.id.regionInput).selectedItemPosition)
        data.actualDistrictCode = regionsViewModel.getSelectedDistrictCode(
            findViewById<MadinaTextField>(R.id.districtInput).selectedItemPosition)
        data.actualVillageCode = regionsViewModel.getSelectedVillageCode(
            findViewById<MadinaTextField>(R.id.villageInput).selectedItemPosition)
        data.actualStreet = findViewById<MadinaTextField>(R.id.streetInput).text
        data.actualHouseNumber = findViewById<MadinaTextField>(R.id.houseNumberInput).text
        data.actualApartmentNumber = findViewById<MadinaTextField>(R.id.apartmentNumberInput).text

        // Only the actual-address section is marked; the registered-address fields and their flag
        // keep their stored values.
        data.setSectionFilled(Section.ACTUAL_ADDRESS, true)

        preferences.saveClientData(data)
    }
}
