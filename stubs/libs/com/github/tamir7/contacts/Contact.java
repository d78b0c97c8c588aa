/*
 * Stand-in for the tamir7 Contacts library (not served by Maven Central): one address book
 * contact, its display name and phone numbers.
 */
package com.github.tamir7.contacts;

import java.util.ArrayList;
import java.util.List;

public final class Contact {

    private final String displayName;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();

    Contact(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    void addPhoneNumber(PhoneNumber phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }
}
