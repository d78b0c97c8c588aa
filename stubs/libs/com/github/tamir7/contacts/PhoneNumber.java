/*
 * Stand-in for the tamir7 Contacts library (not served by Maven Central): a contact's phone
 * number as typed, and its E.164 form when the address book has computed one (else null).
 */
package com.github.tamir7.contacts;

public final class PhoneNumber {

    private final String number;
    private final String normalizedNumber;

    PhoneNumber(String number, String normalizedNumber) {
        this.number = number;
        this.normalizedNumber = normalizedNumber;
    }

    public String getNumber() {
        return number;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }
}
