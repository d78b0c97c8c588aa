/*
 * Mutable client profile: personal, document, registered and actual address, and income fields,
 * plus per-section form-filled flags kept in a private map. Street values are stored nullable
 * under their JSON names and exposed as non-null strings. File checks look up the uploaded file
 * list by type code.
 */
package kg.balance.online_bank.models

import com.google.gson.annotations.SerializedName

open class ClientData {
    var id: Long = 0
    /**
     * A section never set reads as false through isSectionFilled. fillMap returns this same map,
     * so writes through it show up here.
     */
    private val formFilledMap = HashMap<Section, Boolean>()
    val fillMap: HashMap<Section, Boolean>
        get() = formFilledMap
    var firstName: String = ""
    var lastName: String = ""
    var middleName: String = ""
    var inn: String = ""
    var docNumber: String = ""
    var docIssuedBy: String = ""
    var docIssuedDate: String = ""
    var docExpirationDate: String = ""

    var villageCode: Int = 0
    var districtCode: Int = 0
    var regionCode: Int = 0

    @SerializedName("street")
    private var _street: String? = ""
    var street: String
        get() = _street ?: ""
        set(value) {
            _street = value
        }
    var houseNumber: String = ""
    var apartmentNumber: String = ""

    var actualVillageCode: Int = 0
    var actualDistrictCode: Int = 0
    var actualRegionCode: Int = 0
    @SerializedName("actualStreet")
    private var _actualStreet: String? = ""
    var actualStreet: String
        get() = _actualStreet ?: ""
        set(value) {
            _actualStreet = value
        }
    var actualHouseNumber: String = ""
    var actualApartmentNumber: String = ""


    var workType: Int = -1
    var monthlyEarning: Float = 0f
    var uploadedFiles: List<ClientFile>? = null
    var extraFiles: List<Base64Document>? = null


    /**
     * Returns the status of the first entry with the given code. It is false when the list is
     * null.
     */
    fun isClientFileUploaded(code: Int): Boolean {
        if (uploadedFiles == null) return false
        // Returns false when the list is non-null but has no entry with this code.
        return uploadedFiles!!.firstOrNull { it.fileTypeCode == code }?.status ?: false
    }

    fun fullName(): String {
        return "$firstName $lastName"
    }

    fun isSectionFilled(section: Section): Boolean {
        if (formFilledMap[section] == null) return false
        return formFilledMap[section]!!
    }

    fun setSectionFilled(section: Section, filled: Boolean) {
        formFilledMap[section] = filled
    }
}
