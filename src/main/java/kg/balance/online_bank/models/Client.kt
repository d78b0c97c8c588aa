/*
 * Holds a bank client's profile and compares it, section by section, with data submitted from
 * forms. Each getUpdateRequirement overload checks one section (personal, passport, registered or
 * actual address, work address, work documents) against the stored fields. It returns an
 * UpdateRequirement that carries a fixed section key and whether that section needs sending. The
 * matching setData overload then copies the submitted section into the client. Every returned
 * object holds the comparison made when it was created, so later setData calls do not change an
 * UpdateRequirement already obtained.
 */
package kg.balance.online_bank.models

import android.annotation.SuppressLint
import com.google.gson.annotations.Expose

/**
 * All fields are mutable with defaults, so a Client can be built empty and filled section by
 * section through the setData overloads. The document image fields default to an empty string
 * rather than null.
 */
data class Client(
    var id: Long = 0,
    var firstName: String? = null,
    var lastName: String? = null,
    var middleName: String? = null,
    var birthDay: String? = null,
    var inn: String? = null,
    var docExpirationDate: String? = null,
    var docIssuedBy: String? = null,
    var docIssuedDate: String? = null,
    var docNumber: String? = null,
    var monthlyEarning: Int? = null,
    var regionCode: Int? = null,
    var districtCode: Int? = null,
    var villageCode: Int? = null,
    var street: String? = null,
    var houseNumber: String? = null,
    var apartmentNumber: String? = null,
    var actualRegionCode: Int? = null,
    var actualDistrictCode: Int? = null,
    var actualVillageCode: Int? = null,
    var actualStreet: String? = null,
    var actualHouseNumber: String? = null,
    var actualApartmentNumber: String? = null,
    var extraFiles: List<Base64Document>? = arrayListOf(),
    var isExtraFilesLoaded: Boolean = false,
    var workAddress: String? = null,
    var uploadedFiles: List<ClientFile>? = arrayListOf(),
    @Expose(deserialize = false) var documentFront: String? = "",
    var documentBack: String? = "",
    var employmentDocument: String? = "",
    var patentFront: String? = "",
    var patentBack: String? = ""
) {
    /**
     * Evaluated once when the object is constructed, so names set later through setData are not
     * reflected in this value.
     */
    val fullName = "$firstName $lastName $middleName"

    /**
     * isActualAdress selects whether the actual address fields or the registered address fields
     * are compared; the two branches differ only in the fields read and the key returned.
     */
    fun getUpdateRequirement(data: AddressData, isActualAdress: Boolean = false): UpdateRequirement {

        var changed: Boolean = false

        if (isActualAdress) {
            // Holds true only when every part matches. Example: stored region 3, district 5,
            // village 7 with the same street, house and apartment as data gives true, so
            // isUpdateRequire is false. A null stored code, or any difference, gives false and an
            // update is required. Street, house and apartment compare with ==, so null on both
            // sides counts as equal.
            changed = actualRegionCode != null && (actualRegionCode == data.regionCode
                    && actualDistrictCode != null && (actualDistrictCode == data.areaCode
                    && actualVillageCode != null && (actualVillageCode == data.villageCode
                    && (actualStreet == data.street) && (actualHouseNumber == data.house)
                    && (actualApartmentNumber == data.apartment))))
            return object : UpdateRequirement {
                override fun isUpdateRequire(): Boolean {
                    return !changed
                }

                override fun getKey(): String {
                    return "actual_address_info_update"
                }
            }
        } else {
            // Same chain as the actual-address branch, applied to the registered address fields.
            changed = regionCode != null && (regionCode == data.regionCode &&
                    districtCode != null && (districtCode == data.areaCode &&
                    villageCode != null && (villageCode == data.villageCode &&
                    (street == data.street) && (houseNumber == data.house)
                    && (apartmentNumber == data.apartment))))
            return object : UpdateRequirement {
                override fun isUpdateRequire(): Boolean {
                    return !changed
                }

                override fun getKey(): String {
                    return "address_info_update"
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    fun setData(data: PersonalData) {
        firstName = data.firstName
            .capitalize()
        lastName = data.lastName
            .capitalize()
        // setData stores capitalized names. The comparison in getUpdateRequirement(PersonalData)
        // capitalizes the input the same way.
        middleName = data.middleName.capitalize()

        monthlyEarning = data.monthlyEarning.toInt()
    }

    @SuppressLint("DefaultLocale")
    fun getUpdateRequirement(data: PersonalData): UpdateRequirement {

        // Compares against the capitalized input, so entering "ivan" when "Ivan" is stored counts
        // as unchanged. A null stored monthlyEarning always counts as a change.
        val unchanged =
            firstName == data.firstName.capitalize() &&
                    lastName == data.lastName.capitalize() &&
                    middleName == data.middleName.capitalize() &&
                    monthlyEarning != null && monthlyEarning == data.monthlyEarning.toInt()
        return object : UpdateRequirement {
            override fun isUpdateRequire(): Boolean {
                return !unchanged
            }

            override fun getKey(): String {
                return "personal_info_update"
            }
        }
    }

    fun getUpdateRequirement(data: PassportData): UpdateRequirement {
        return object : UpdateRequirement {
            /**
             * Initialized when the anonymous object is created, which is inside this call, so it
             * reflects the client's state at this moment. The images are compared as whole Base64
             * strings. Because documentFront and documentBack default to an empty string, a client
             * with no stored images differs from any non-empty upload.
             */
            val unchanged =
                inn == data.inn &&
                        docNumber == data.passNumber &&
                        docIssuedDate == data.issuedDate &&
                        docExpirationDate == data.expirationDate &&
                        docIssuedBy == data.issuedBy &&
                        documentFront == data.frontBase64 &&
                        documentBack == data.backBase64

            override fun isUpdateRequire(): Boolean {
                return !unchanged
            }

            override fun getKey(): String {
                return "passport_info_update"
            }
        }
    }

    fun getUpdateRequirement(workAddress: String?): UpdateRequirement {

        // Plain == comparison, so null against null counts as unchanged.
        val unchanged = this.workAddress == workAddress

        return object : UpdateRequirement {
            override fun isUpdateRequire() = !unchanged
            override fun getKey() = "work_address_update"
        }
    }

    fun setData(data: PassportData) {
        inn = data.inn
        docNumber = data.passNumber
        docIssuedDate = data.issuedDate
        docExpirationDate = data.expirationDate
        docIssuedBy = data.issuedBy
        documentFront = data.frontBase64
        documentBack = data.backBase64
    }

    fun getUpdateRequirement(documentsBaseArray: ArrayList<String>): UpdateRequirement {
        return object : UpdateRequirement {
            override fun getKey(): String {
                return "worktype_info"
            }

            // Work documents are always sent again
            override fun isUpdateRequire(): Boolean {
                return true
            }
        }
    }

    /**
     * When isAddressEqual is true, the actual address is set to the same values as the registered
     * address. Otherwise only the registered address is written and the actual address keeps its
     * previous values.
     */
    fun setData(data: AddressData, isAddressEqual: Boolean) {
        if (isAddressEqual) {
            actualRegionCode = data.regionCode
            actualDistrictCode = data.areaCode
            actualVillageCode = data.villageCode
            actualStreet = data.street
            actualHouseNumber = data.house
            actualApartmentNumber = data.apartment
        }
        regionCode = data.regionCode
        districtCode = data.areaCode
        villageCode = data.villageCode
        street = data.street
        houseNumber = data.house
        apartmentNumber = data.apartment
    }

    /**
     * Writes only the actual address fields; the registered address is untouched.
     */
    fun setData(data: AddressData) {
        actualRegionCode = data.regionCode
        actualDistrictCode = data.areaCode
        actualVillageCode = data.villageCode
        actualStreet = data.street
        actualHouseNumber = data.house
        actualApartmentNumber = data.apartment
    }

    /**
     * The list size decides the document type: one entry is stored as the employment document, and
     * two entries are stored as the patent's front and back. Any other size stores nothing.
     */
    fun setData(data: ArrayList<String>) {
        if (data.size == 1) {
            employmentDocument = data[0]
        } else if (data.size == 2) {
            patentFront = data[0]
            patentBack = data[1]
        }
        // Set for every list size, including empty or three or more entries, even when no file
        // field was written.
        isExtraFilesLoaded = true
    }
}
