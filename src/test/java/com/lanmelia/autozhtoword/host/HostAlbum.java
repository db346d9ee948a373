/*
 * Stands in for the media store, so saved pictures land as real files on the host. install
 * registers the provider under MediaStore's authority and returns the shared file list. insert
 * creates an empty file, named by the display name, in the cache's album directory. It returns a
 * Uri whose id is the file's index in that list, and openFile and query turn that id back into the
 * file.
 */
package com.lanmelia.autozhtoword.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The device's album (the media store) on the host: MediaStore inserts become real files that can be opened and read back. */
public class HostAlbum extends ContentProvider {
    /**
     * Static, so the list install returns and the provider instance Robolectric creates are the
     * same. A file's index in it is its Uri id.
     */
    private static final List<File> FILES = new ArrayList<>();

    /** Installs the album for the test; returns the files saved to it, in order. */
    public static List<File> install() {
        // Cleared on each install, so ids start again at 0 for each test.
        FILES.clear();
        Robolectric.setupContentProvider(HostAlbum.class, MediaStore.AUTHORITY);
        return FILES;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album");
        dir.mkdirs();
        // DISPLAY_NAME must be present. A second insert with the same name deletes and recreates
        // the file but adds it to the list again, so two ids then point at one file.
        File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            Files.deleteIfExists(file.toPath());
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        FILES.add(file);
        // The first insert gets id 0, because FILES.size() is 1 after the add.
        return ContentUris.withAppendedId(uri, FILES.size() - 1);
    }

    private File file(Uri uri) throws FileNotFoundException {
        int id;
        try {
            // parseId throws NumberFormatException when the last path segment is not a number.
            // That case becomes -1 so the range check below rejects it.
            id = (int) ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            id = -1;
        }
        if (id < 0 || id >= FILES.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return FILES.get(id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the DATA column is returned, whatever the projection asks for. An unknown Uri gives
        // an empty cursor instead of an error.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        try {
            cursor.addRow(new Object[]{file(uri).getPath()});
        } catch (FileNotFoundException ignored) {
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports one row changed without storing anything.
        return 1;
    }
}
