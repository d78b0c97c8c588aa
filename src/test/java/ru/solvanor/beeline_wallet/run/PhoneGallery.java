/*
 * Serves picture files to the app under the MediaStore authority in a Robolectric test. install
 * empties the list and registers this provider, add appends a file and returns its content Uri,
 * and query, openFile and getType map that Uri back to the file. The list is static, so the test
 * code and every provider instance share it, and the numeric id in each Uri is the file's 1-based
 * position in it. insert, delete and update change nothing.
 */
package ru.solvanor.beeline_wallet.run;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's pictures (Android's MediaStore, which Robolectric lacks): a picture picked in the
 * gallery is handed over as its content://media/external/images/media/ID, and the provider answers
 * its _id and _data (the file's path) columns and opens the file, as MediaStore does.
 */
public class PhoneGallery extends ContentProvider {
    private static final List<File> pictures = new ArrayList<>();

    /** Starts the gallery's provider in the phone. */
    static void install() {
        // Clearing first makes ids restart at 1 for each install.
        pictures.clear();
        Robolectric.buildContentProvider(PhoneGallery.class).create(MediaStore.AUTHORITY);
    }

    /** Puts a picture in the gallery; its Uri. */
    static Uri add(File picture) {
        pictures.add(picture.getAbsoluteFile());
        // The id is the new size, so the first picture added gets …/images/media/1 and the second
        // gets …/2.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size());
    }

    private static File picture(Uri uri) {
        long id = ContentUris.parseId(uri);
        // An id outside 1..size, such as 0 or an id handed out before install cleared the list,
        // gives null. query turns that into a null cursor and openFile into FileNotFoundException.
        return id < 1 || id > pictures.size() ? null : pictures.get((int) id - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        File file = picture(uri);
        if (file == null) return null;
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++)
            row[i] = columns[i].equals(MediaStore.Images.Media.DATA) ? file.getPath() : columns[i].equals(MediaStore.Images.Media._ID) ? ContentUris.parseId(uri) : null;
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = picture(uri);
        if (file == null) throw new FileNotFoundException(uri.toString());
        // The file is always opened read-only, whatever mode the caller passes.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every known picture reports image/png, whatever its file holds.
        return picture(uri) == null ? null : "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
