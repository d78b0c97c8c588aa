/*
 * Holds a person's full name and monthly earning as immutable values.
 */
package kg.balance.online_bank.models

data class PersonalData(val firstName: String,
                        val lastName: String,
                        val middleName: String,
                        val monthlyEarning: Float)
