/*
 * Stand-in for the tamir7 Contacts library (com.github.tamir7.contacts:contacts, not served by
 * Maven Central): the entry point. It keeps the application context given to initialize and hands
 * out queries over the device's address book.
 */
package com.github.tamir7.contacts;

import android.content.Context;

public final class Contacts {

    private static Context context;

    private Contacts() {
    }

    /**
     * Must be called once (from Application.onCreate) before getQuery.
     */
    public static void initialize(Context context) {
        Contacts.context = context.getApplicationContext();
    }

    public static Query getQuery() {
        if (context == null) {
            throw new IllegalStateException("Contacts library not initialized");
        }
        return new Query(context);
    }
}
