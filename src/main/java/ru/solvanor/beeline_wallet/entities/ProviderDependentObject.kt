package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

/**
 * Open serializable base giving subclasses a nullable provider string.
 */
open class ProviderDependentObject : Serializable {
    var provider: String? = null
}
