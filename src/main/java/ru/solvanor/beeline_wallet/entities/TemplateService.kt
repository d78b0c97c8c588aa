package ru.solvanor.beeline_wallet.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The service a payment template pays: its id on the server of the template, the Umai id when
 * it has one (0 otherwise), its name, icon path and category.
 */
class TemplateService(
    var id: Int,
    var name: String,
    var imagePath: String?
) : Serializable {
    var umaiId: Int = 0
    @SerializedName(value = "category_id")
    var categoryId: Int? = 0
}
