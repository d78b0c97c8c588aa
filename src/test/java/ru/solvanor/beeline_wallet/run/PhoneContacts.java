package ru.solvanor.beeline_wallet.run;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's address book, which Robolectric lacks: a contacts provider holding the contacts added
 * to it, answering queries on contacts (id, name, has a number) and on their phone numbers. As on a
 * phone, a number typed with its country code (+...) also has a normalized form; others have none.
 */
public final class PhoneContacts extends ContentProvider {

    private final List<String[]> contacts = new ArrayList<>();  // {name, number}

    public PhoneContacts() {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, this);
    }

    public PhoneContacts add(String name, String number) {
        contacts.add(new String[]{name, number});
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean phones = uri.equals(Phone.CONTENT_URI);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < contacts.size(); i++) {
            String name = contacts.get(i)[0], number = contacts.get(i)[1];
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case ContactsContract.Contacts._ID: case Phone.CONTACT_ID: row[c] = i + 1; break;
                    case ContactsContract.Contacts.DISPLAY_NAME: row[c] = name; break;
                    case ContactsContract.Contacts.HAS_PHONE_NUMBER: row[c] = 1; break;
                    case Phone.NUMBER: row[c] = number; break;
                    case Phone.NORMALIZED_NUMBER: row[c] = number.startsWith("+") ? number.replace(" ", "") : null; break;
                    default: row[c] = null;
                }
            }
            if (phones || uri.equals(ContactsContract.Contacts.CONTENT_URI)) cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
