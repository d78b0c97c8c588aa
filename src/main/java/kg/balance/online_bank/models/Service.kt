/*
 * Mutable service entry whose resource, title and subtitle ids may be null.
 */
package kg.balance.online_bank.models

import androidx.annotation.StringRes

data class Service(var id: Int,
                   var resourceId: Int?, @StringRes var titleId: Int?, @StringRes var subtitleId: Int?)
