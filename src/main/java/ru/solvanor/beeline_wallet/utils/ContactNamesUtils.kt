package ru.solvanor.beeline_wallet.utils

import com.github.tamir7.contacts.Contacts

/**
 * Класс для получения имени контакта из адресной книги по номеру телефона
 */
object ContactNamesUtils {

    private var contactNamesByPhoneNumber = hashMapOf<String, String>()

    /**
     * Инициализация списка телефонных номеров и соответствующих имен контактов из книги адресатов
     */
    private fun init() {
        // The map is filled only while it is empty. If the query throws or finds no numbers, the
        // whole query runs again on the next lookup.
        if (contactNamesByPhoneNumber.size == 0) {
            try {
                val contacts = Contacts.getQuery().hasPhoneNumber().find()
                for (contact in contacts) {
                    for (phoneNumber in contact.phoneNumbers) {
                        // A number shared by several contacts keeps the name of the contact found
                        // last.
                        contactNamesByPhoneNumber[phoneNumber.normalizedNumber] = contact.displayName
                    }
                }
            } catch (ex: Exception) {

            }

        }
    }

    /**
     * Получение имени контакта из списка, если таковой имеется. В противном случае номер телефона
     */
    fun getName(phoneNumber: String): String {
        init()
        // The stored keys carry a leading plus, so a caller passes the number without one. For
        // example, "996555123456" is looked up as "+996555123456", and the plain number is
        // returned when nothing matches.
        return if (contactNamesByPhoneNumber.containsKey("+${phoneNumber}")) {
            contactNamesByPhoneNumber["+${phoneNumber}"]!!
        } else phoneNumber
    }
}
