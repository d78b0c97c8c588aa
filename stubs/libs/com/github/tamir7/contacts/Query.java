/*
 * Stand-in for the tamir7 Contacts library (not served by Maven Central): a query over the
 * device's contacts through ContactsContract, each contact with its phone numbers.
 */
package com.github.tamir7.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Query {

    private final Context context;
    /**
     * Only this phone-number filter is kept; the library's Query also offers field includes and
     * where-clauses, which this stub lacks.
     */
    private boolean hasPhoneNumber;

    Query(Context context) {
        this.context = context;
    }

    /**
     * Keeps only contacts that have at least one phone number.
     */
    public Query hasPhoneNumber() {
        hasPhoneNumber = true;
        return this;
    }

    /**
     * Reads the matching contacts, ordered by display name.
     */
    public List<Contact> find() {
        ContentResolver resolver = context.getContentResolver();
        Map<Long, Contact> byId = new LinkedHashMap<>();

        String selection = hasPhoneNumber ? ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?" : null;
        String[] selectionArgs = hasPhoneNumber ? new String[]{"1"} : null;
        Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                selection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (contacts != null) {
            try {
                while (contacts.moveToNext()) {
                    byId.put(contacts.getLong(0), new Contact(contacts.getString(1)));
                }
            } finally {
                contacts.close();
            }
        }

        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER},
                null, null, null);
        if (phones != null) {
            try {
                while (phones.moveToNext()) {
                    Contact contact = byId.get(phones.getLong(0));
                    if (contact != null) {
                        contact.addPhoneNumber(new PhoneNumber(phones.getString(1), phones.getString(2)));
                    }
                }
            } finally {
                phones.close();
            }
        }

        List<Contact> result = new ArrayList<>();
        for (Contact contact : byId.values()) {
            if (!hasPhoneNumber || !contact.getPhoneNumbers().isEmpty()) {
                result.add(contact);
            }
        }
        return result;
    }
}
