/*
 * Declares save operations for identification form data, one method per group of fields: family,
 * passport, personal and additional information. Every value is passed as a String, and the
 * passport images are given as Files as well. The interface holds no storage of its own, so the
 * implementing class decides where the data goes.
 */
package ru.solvanor.beeline_wallet.utils.prefs

import java.io.File

interface IdentificationUserPrefsImpl {
    fun saveFamilyData(
        familyStatus: String, childCount: String, wifeSurname: String,
        wifeName: String, wifeMiddleName: String
    )

    /**
     * Takes the passport images twice, once as strings and once as File objects.
     */
    fun savePassportData(
        passportInn: String, passportNum: String, issuedDate: String,
        expiredDate: String, issuedBy: String, imageFront: String,
        imageBack: String, frontMutlipart: File, backMultipart: File
    )

    /**
     * Two savePersonalData overloads exist: this one takes 7 values for names, contacts and
     * addresses.
     */
    fun savePersonalData(
        name: String, surname: String, middleName: String,
        email: String, phone: String, address: String,
        actualAddress: String
    )

    /**
     * The longer overload takes 13 values, adding birth data, gender, residency, citizenship and
     * nationality, with birthDate and birthDay as separate parameters.
     */
    fun savePersonalData(
        name: String, surname: String, middleName: String,
        birthDate: String, email: String, phone: String,
        gender: String, kyrgyzResident: String, citizenship: String,
        national: String, address: String,
        actualAddress: String, birthDay: String
    )

    /**
     * Takes 31 String parameters in a fixed order. Because they all share one type, swapped
     * arguments still compile, so named arguments keep calls readable.
     */
    fun saveAdditionalInformation(
        zipcode: String, latinName: String, codeWord: String,
        birthPlace: String, ipzlCard: String, cardNumber: String,
        ipzlCardStartDate: String, ipzlCardEndDate: String, ipzlCardGoal: String,
        usaCitizen: String, hasGreenCard: String, hasBeenMonth: String,
        bornInUsa: String, hasUsaZipCode: String, hasUsaItIn: String,
        hasUsaActives: String, hasUsaIncome: String, hasUsaServices: String,
        hasUsaPayments: String, spPosition: String, relatedIpzlStartDate: String,
        relatedIpzlEndDate: String, cardSpSpouse: String, cardSpChildren: String,
        cardSpParent: String, cardSpGrandParents: String, cardSpGrandChildrens: String,
        cardSpBrothers: String, cardSpIdInfo: String, cardSpMoneySource: String,
        cardSpAllowance: String
    )
}
